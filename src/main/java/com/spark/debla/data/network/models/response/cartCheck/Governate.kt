/*
 * Parcelable governorate with an id, a nullable name and the list of its cities.
 */
package com.spark.debla.data.network.models.response.cartCheck

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Governate(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("cities")
    val cities: List<City>
): Parcelable
