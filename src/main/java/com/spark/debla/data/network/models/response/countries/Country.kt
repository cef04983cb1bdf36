/*
 * One country with an id and a nullable name and image.
 */
package com.spark.debla.data.network.models.response.countries

import com.google.gson.annotations.SerializedName

data class Country(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("image")
    val image: String?
)
