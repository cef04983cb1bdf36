package com.spark.debla.data.network.models.response.product

import com.google.gson.annotations.SerializedName as c

data class Price(
    @c("size_id")
    val sizeId: Int,
    @c("size_name")
    val sizeName: String?,
    @c("price")
    val price: String?
) {
    /**
     * Yields only sizeName, or the literal text "null" when it is absent.
     */
    override fun toString(): String {
        return sizeName ?: "null"
    }
}
