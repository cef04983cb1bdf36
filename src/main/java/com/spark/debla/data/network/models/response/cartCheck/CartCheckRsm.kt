/*
 * Cart-check response: inherited status and message plus the checked cart's data.
 */
package com.spark.debla.data.network.models.response.cartCheck

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class CartCheckRsm(
    @SerializedName("data")
    val data: Data
) : ParentRsm()
