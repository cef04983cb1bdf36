/*
 * Contact and location details as Gson reads them; every field is a nullable String.
 */
package com.spark.debla.data.network.models.response.contactInfo

import com.google.gson.annotations.SerializedName

/**
 * The lat and lng coordinates arrive as strings, so they need parsing before any numeric use.
 */
data class Site(
    @SerializedName("email")
    val email: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("mobile")
    val mobile: String?,
    @SerializedName("lat")
    val lat: String?,
    @SerializedName("lng")
    val lng: String?,
    @SerializedName("instagram")
    val instagram: String?
)
