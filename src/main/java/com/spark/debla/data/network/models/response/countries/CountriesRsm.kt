/*
 * Countries response: inherited status and message plus the countries list.
 */
package com.spark.debla.data.network.models.response.countries

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class CountriesRsm(
    @SerializedName("data")
    val data: Data
) : ParentRsm()
