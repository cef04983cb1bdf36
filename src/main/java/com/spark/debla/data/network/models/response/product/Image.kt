package com.spark.debla.data.network.models.response.product

import com.google.gson.annotations.SerializedName as c

/**
 * image may be null, so callers must handle a missing value.
 */
data class Image(
    @c("image")
    val image: String?
)
