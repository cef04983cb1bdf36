/*
 * Data block of the pages response, holding the list of pages.
 */
package com.spark.debla.data.network.models.response.dynamicPages

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("pages")
    val pages: List<Page>
)
