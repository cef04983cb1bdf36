/*
 * Payload of a checkout response, with a url that stays null when the key is missing.
 */
package com.spark.debla.data.network.models.response.checkout

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("url")
    val url: String?
)
