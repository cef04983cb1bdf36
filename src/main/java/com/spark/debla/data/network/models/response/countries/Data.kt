/*
 * Data block of the countries response, holding the list of countries.
 */
package com.spark.debla.data.network.models.response.countries

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("countries")
    val countries: List<Country>
)
