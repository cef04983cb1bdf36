/*
 * Gson model for the sell-gold response payload, carrying a single optional url string.
 */
package com.spark.debla.data.network.models.response.sellGold

import com.google.gson.annotations.SerializedName

data class SellGold(
    @SerializedName("url")
    val url: String?
)
