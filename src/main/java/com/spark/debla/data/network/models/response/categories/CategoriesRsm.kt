/*
 * Categories response: inherited status and message plus categories and prices.
 */
package com.spark.debla.data.network.models.response.categories

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class CategoriesRsm(
    @SerializedName("data")
    val data: Data
) : ParentRsm()
