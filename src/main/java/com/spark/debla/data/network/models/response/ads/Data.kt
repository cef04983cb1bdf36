/*
 * Data block of the ads response, holding a single ad, not a list.
 */
package com.spark.debla.data.network.models.response.ads

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("ads")
    val ads: Ad
)
