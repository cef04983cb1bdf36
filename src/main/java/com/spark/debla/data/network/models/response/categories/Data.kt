/*
 * Categories data: the category list plus the prices list, each entry a prices Data under the
 * Prices alias.
 */
package com.spark.debla.data.network.models.response.categories

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.home.Category
import com.spark.debla.data.network.models.response.home.Prices

data class Data(
    @SerializedName("categories")
    val categories: List<Category>,
    @SerializedName("prices")
    val prices: List<Prices>
)
