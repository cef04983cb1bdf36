/*
 * Parcelable delivery city; delivery is a fee kept as text, such as "1.500", not a number.
 */
package com.spark.debla.data.network.models.response.cartCheck

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class City(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("delivery")
    val delivery: String?
): Parcelable
