/*
 * One gallery page: its items and the number of the last page.
 */
package com.spark.debla.data.network.models.response.gallery

import com.google.gson.annotations.SerializedName

data class Gallery(
    @SerializedName("items")
    val items: List<Item>,
    @SerializedName("last_page")
    val lastPage: Int
)
