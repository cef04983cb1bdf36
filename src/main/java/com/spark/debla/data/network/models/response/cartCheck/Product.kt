/*
 * Parcelable checked cart line; price and quantity are text, and only quantity is a var, so it can
 * change after parsing.
 */
package com.spark.debla.data.network.models.response.cartCheck

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Product(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("price")
    val price: String,
    @SerializedName("quantity")
    var quantity: String
): Parcelable
