/*
 * Parcelable category, so it can be put in an Intent; a missing count key reads as 0.
 */
package com.spark.debla.data.network.models.response.home

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Category(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("count")
    val count: Int
): Parcelable
