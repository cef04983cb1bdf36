/*
 * My-orders response: inherited status and message plus the three order lists.
 */
package com.spark.debla.data.network.models.response.myOrders

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class MyOrdersRsm(
    @SerializedName("data")
    val data: Data
) : ParentRsm()
