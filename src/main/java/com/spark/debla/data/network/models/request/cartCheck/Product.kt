/*
 * One Gson-serialized cart line with ids and quantity as strings; quantity and sizeValue are
 * mutable.
 */
package com.spark.debla.data.network.models.request.cartCheck

import com.google.gson.annotations.SerializedName

data class Product(
    @SerializedName("product_id")
    val productId: String,
    @SerializedName("size_id")
    val sizeId: String,
    @SerializedName("quantity")
    var quantity: String,
    @SerializedName("size_value")
    var sizeValue: String? = null
)
