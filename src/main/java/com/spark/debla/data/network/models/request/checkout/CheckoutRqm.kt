/*
 * Checkout request body: buyer name, phone, civil ID, city, address parts, notes, payment method
 * and cart lines, written by Gson under each @SerializedName key.
 */
package com.spark.debla.data.network.models.request.checkout

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.request.cartCheck.Product

/**
 * Every field is non-null, so a blank part is sent as an empty string and no key is left out.
 */
data class CheckoutRqm(
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("civil_id")
    val civilId: String,
    @SerializedName("city_id")
    val cityId: Int,
    @SerializedName("block")
    val block: String,
    @SerializedName("avenue")
    val avenue: String,
    @SerializedName("street")
    val street: String,
    @SerializedName("building")
    val building: String,
    @SerializedName("floor")
    val floor: String,
    @SerializedName("flat")
    val flat: String,
    @SerializedName("notes")
    val notes: String,
    @SerializedName("method")
    val method: String,
    @SerializedName("products")
    val products: List<Product>
)
