/*
 * Gson model for a checkout response, whose data object carries a single url.
 */
package com.spark.debla.data.network.models.response.checkout

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class CheckoutRsm(
    @SerializedName("data")
    val `data`: Data?
): ParentRsm()
