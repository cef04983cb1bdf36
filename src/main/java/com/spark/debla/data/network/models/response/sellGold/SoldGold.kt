package com.spark.debla.data.network.models.response.sellGold

import com.google.gson.annotations.SerializedName as c

/**
 * products may be null, which differs from an empty list; handle both.
 */
data class SoldGold(
    @c("products")
    val products: List<Product>?
)
