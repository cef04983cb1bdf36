/*
 * Gson model for one entry in a product's image list, holding its image string.
 */
package com.spark.debla.data.network.models.response.product

import com.google.gson.annotations.SerializedName

data class Image(
    @SerializedName("image")
    val image: String?
)
