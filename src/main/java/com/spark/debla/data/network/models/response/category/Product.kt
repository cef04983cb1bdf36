/*
 * One product in a category page; every field but the id may be null.
 */
package com.spark.debla.data.network.models.response.category

import com.google.gson.annotations.SerializedName

data class Product(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("price")
    val price: String?,
    @SerializedName("image")
    val image: String?
)
