/*
 * Offers data: one page of offered products plus the prices list.
 */
package com.spark.debla.data.network.models.response.offers

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.home.Prices

data class Data(
    @SerializedName("products")
    val products: Products,
    @SerializedName("prices")
    val prices: List<Prices>
)
