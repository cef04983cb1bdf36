/*
 * Orders data split into three lists by the keys products_new, products_delivered and
 * products_cancelled.
 */
package com.spark.debla.data.network.models.response.myOrders

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("products_new")
    val productsNew: List<Product>,
    @SerializedName("products_delivered")
    val productsDelivered: List<Product>,
    @SerializedName("products_cancelled")
    val productsCancelled: List<Product>
)
