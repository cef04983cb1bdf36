/*
 * One product of the home list; every field but the id may be null.
 */
package com.spark.debla.data.network.models.response.home

import com.google.gson.annotations.SerializedName

data class ProductNew(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("price")
    val price: String?,
    @SerializedName("image")
    val image: String?
)
