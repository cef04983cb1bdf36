package com.spark.debla.data.network.models.response.product

import com.google.gson.annotations.SerializedName as c

/**
 * Only id is non-null; every other field, including both lists, may be null and needs a check.
 */
data class Product(
    @c("id")
    val id: Int,
    @c("name")
    val name: String?,
    @c("gold_caliber")
    val goldCaliber: String?,
    @c("desc")
    val desc: String?,
    @c("category")
    val category: String?,
    @c("currency")
    val currency: String?,
    @c("images")
    val images: List<Image>?,
    @c("prices")
    val prices: List<Price>?,
    @c("image")
    val image: String?,
    @c("size_type")
    val sizeType: String?
)
