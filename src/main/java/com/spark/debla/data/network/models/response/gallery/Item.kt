/*
 * One gallery entry: image, name, type and link, all nullable text read as Gson finds them.
 */
package com.spark.debla.data.network.models.response.gallery

import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("image")
    val image: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("link")
    val link: String?
)
