/*
 * Pages response: inherited status and message plus the list of pages.
 */
package com.spark.debla.data.network.models.response.dynamicPages

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class DynamicPagesRsm(
    @SerializedName("data")
    val data: Data
) : ParentRsm()
