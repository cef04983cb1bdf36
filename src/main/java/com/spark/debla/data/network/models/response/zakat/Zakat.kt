/*
 * Gson-mapped zakat figures: a currency string, nullable string values under the gram_18, gram_21,
 * gram_22 and gram_24 keys, and a percentage declared as a non-null Double.
 */
package com.spark.debla.data.network.models.response.zakat

import com.google.gson.annotations.SerializedName

data class Zakat(
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("gram_18")
    val gram18: String?,
    @SerializedName("gram_21")
    val gram21: String?,
    @SerializedName("gram_22")
    val gram22: String?,
    @SerializedName("gram_24")
    val gram24: String?,
    @SerializedName("percentage")
    val percentage: Double
)
