package com.spark.debla.data.network.models.response.sellGold

import com.google.gson.annotations.SerializedName as c

/**
 * url may be null, so callers must check it before use.
 */
data class SellGold(
    @c("url")
    val url: String?
)
