/*
 * Gson model of one product: its id, name, description, category, gold caliber, currency and size
 * type, plus a list of images and a list of per-size prices alongside a separate single image
 * string. Every field except id is nullable, so callers must handle absent values.
 */
package com.spark.debla.data.network.models.response.product

import com.google.gson.annotations.SerializedName

data class Product(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("gold_caliber")
    val goldCaliber: String?,
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("category")
    val category: String?,
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("images")
    val images: List<Image>?,
    @SerializedName("prices")
    val prices: List<Price>?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("size_type")
    val sizeType: String?
)
