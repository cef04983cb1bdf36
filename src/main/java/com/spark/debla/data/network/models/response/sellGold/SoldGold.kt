/*
 * Gson model listing the sold-gold products, a list that may be absent from the response.
 */
package com.spark.debla.data.network.models.response.sellGold

import com.google.gson.annotations.SerializedName

data class SoldGold(
    @SerializedName("products")
    val products: List<Product>?
)
