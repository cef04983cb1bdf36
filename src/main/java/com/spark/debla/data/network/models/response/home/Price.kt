/*
 * A price held as text under the price key.
 */
package com.spark.debla.data.network.models.response.home

import com.google.gson.annotations.SerializedName

data class Price(
    @SerializedName("price")
    val price: String
)
