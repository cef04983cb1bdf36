/*
 * One page of category products together with the number of the last page.
 */
package com.spark.debla.data.network.models.response.category

import com.google.gson.annotations.SerializedName

data class Products(
    @SerializedName("products")
    val products: List<Product>,
    @SerializedName("last_page")
    val lastPage: Int
)
