/*
 * Gallery response: inherited status and message plus the gallery page.
 */
package com.spark.debla.data.network.models.response.gallery

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class GalleryRsm(
    @SerializedName("data")
    val data: Data
) : ParentRsm()
