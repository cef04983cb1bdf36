package com.spark.debla.data.network.models.response.product

import com.google.gson.annotations.SerializedName as c
import com.spark.debla.data.network.models.response.home.Prices

/**
 * Every field may be null, so callers must check each one before use.
 */
data class Data(
    @c("product")
    val product: Product?,
    @c("products")
    val products: List<Product>?,
    @c("prices")
    val prices: List<Prices>?
)
