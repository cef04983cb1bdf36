/*
 * Top-level prices response with one Data entry per country under "data".
 */
package com.spark.debla.data.network.models.response.prices

import com.google.gson.annotations.SerializedName

data class PricesRsm(
    @SerializedName("data")
    val data: List<Data>
)
