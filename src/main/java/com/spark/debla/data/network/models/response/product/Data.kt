/*
 * Gson model for the product response payload: a single product, a list of products, and
 * home-style price entries, any of which may be absent.
 */
package com.spark.debla.data.network.models.response.product

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.home.Prices

data class Data(
    @SerializedName("product")
    val product: Product?,
    @SerializedName("products")
    val products: List<Product>?,
    @SerializedName("prices")
    val prices: List<Prices>?
)
