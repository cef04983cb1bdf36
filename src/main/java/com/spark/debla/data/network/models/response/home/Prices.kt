package com.spark.debla.data.network.models.response.home

import com.google.gson.annotations.SerializedName

data class Prices(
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
