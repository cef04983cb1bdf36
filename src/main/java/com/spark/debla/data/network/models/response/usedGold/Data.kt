/*
 * Gson-mapped payload of the used-gold response, holding a nullable list of prices under the
 * "prices" key.
 */
package com.spark.debla.data.network.models.response.usedGold

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.home.Prices

data class Data(
    @SerializedName("prices")
    val prices: List<Prices>?
)
