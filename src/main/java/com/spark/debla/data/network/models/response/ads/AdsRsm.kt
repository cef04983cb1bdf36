/*
 * Ads response: inherited status and message plus the data block with one ad.
 */
package com.spark.debla.data.network.models.response.ads

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class AdsRsm(
    @SerializedName("data")
    val data: Data
) : ParentRsm()
