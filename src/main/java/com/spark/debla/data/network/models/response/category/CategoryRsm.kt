/*
 * Category response: inherited status and message plus that category's products page.
 */
package com.spark.debla.data.network.models.response.category

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class CategoryRsm(
    @SerializedName("data")
    val data: Data
) : ParentRsm()
