/*
 * Home data: a paginated product list and the categories_new list.
 */
package com.spark.debla.data.network.models.response.home

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("product")
    val product: ProductPaginate,
    @SerializedName("categories_new")
    val categoriesNew: List<Category>
)
