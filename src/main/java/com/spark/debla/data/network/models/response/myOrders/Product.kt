/*
 * Parcelable ordered product with nullable name, image and price, so it can be passed inside an
 * Intent or Bundle.
 */
package com.spark.debla.data.network.models.response.myOrders

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Product(
    @SerializedName("name")
    val name: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("price")
    val price: String?
): Parcelable
