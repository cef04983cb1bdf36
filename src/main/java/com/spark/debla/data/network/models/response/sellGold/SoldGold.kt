package com.spark.debla.data.network.models.response.sellGold

import com.google.gson.s.c

/**
 * products may be null, which differs from an empty list; handle both.
 */
data class SoldGold(
    @c("products")
    val products: List<Product>?
)
