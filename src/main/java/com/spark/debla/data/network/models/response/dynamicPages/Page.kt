/*
 * One page: a nullable title and a non-null desc text.
 */
package com.spark.debla.data.network.models.response.dynamicPages

import com.google.gson.annotations.SerializedName

data class Page(
    @SerializedName("title")
    val title: String?,
    @SerializedName("desc")
    val desc: String
)
