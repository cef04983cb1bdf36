/*
 * Offers response: inherited status and message plus the offers data.
 */
package com.spark.debla.data.network.models.response.offers

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class OffersRsm(
    @SerializedName("data")
    val data: Data
) : ParentRsm()
