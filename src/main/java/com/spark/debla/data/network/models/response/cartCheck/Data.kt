/*
 * Checked cart: products, currency and governorates with their cities, parcelable so it can be
 * passed in an Intent.
 */
package com.spark.debla.data.network.models.response.cartCheck

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Data(
    @SerializedName("products")
    val products: MutableList<Product>,
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("governates")
    val governates: ArrayList<Governate>
): Parcelable
