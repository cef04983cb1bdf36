/*
 * One home product page, with a mutable product list and the last page's number.
 */
package com.spark.debla.data.network.models.response.home

import com.google.gson.annotations.SerializedName

data class ProductPaginate(
    @SerializedName("products")
    val products: MutableList<ProductNew>,
    @SerializedName("last_page")
    val lastPage: Int
)
