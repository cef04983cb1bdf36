/*
 * Describes one country's prices as Gson reads them: its id, Arabic and English names and currency
 * labels, and its list of Price entries.
 */
package com.spark.debla.data.network.models.response.prices

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.home.Price

data class Data(
    @SerializedName("country_id")
    val countryId: Int,
    @SerializedName("name_ar")
    val nameAr: String,
    @SerializedName("name_en")
    val nameEn: String,
    @SerializedName("currency_ar")
    val currencyAr: String,
    @SerializedName("currency_en")
    val currencyEn: String,
    @SerializedName("prices")
    val prices: List<Price>
)
