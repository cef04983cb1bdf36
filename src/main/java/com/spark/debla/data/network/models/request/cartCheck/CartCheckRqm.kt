/*
 * Gson request body carrying the cart's product lines under "products".
 */
package com.spark.debla.data.network.models.request.cartCheck

import com.google.gson.annotations.SerializedName

data class CartCheckRqm(
    @SerializedName("products")
    val products: List<Product>
)
