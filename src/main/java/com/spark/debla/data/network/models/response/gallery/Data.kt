/*
 * Data block of the gallery response, holding one gallery page.
 */
package com.spark.debla.data.network.models.response.gallery

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("gallery")
    val gallery: Gallery
)
