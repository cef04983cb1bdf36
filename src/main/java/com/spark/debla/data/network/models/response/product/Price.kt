/*
 * Gson model for one size-specific price of a product, where the price arrives as a string rather
 * than a number.
 */
package com.spark.debla.data.network.models.response.product

import com.google.gson.annotations.SerializedName

data class Price(
    @SerializedName("size_id")
    val sizeId: Int,
    @SerializedName("size_name")
    val sizeName: String?,
    @SerializedName("price")
    val price: String?
) {
    /**
     * String conversion yields only the size label, or the literal text "null" when the name is
     * missing, instead of the data class default listing every field.
     */
    override fun toString(): String {
        return sizeName ?: "null"
    }
}
