/*
 * One ad, holding only its image, which may be null.
 */
package com.spark.debla.data.network.models.response.ads

import com.google.gson.annotations.SerializedName

data class Ad(
    @SerializedName("image")
    val image: String?
)
