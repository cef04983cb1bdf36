/*
 * Home response: inherited status and message plus the home data.
 */
package com.spark.debla.data.network.models.response.home

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class HomeRsm(
    @SerializedName("data")
    val data: Data
) : ParentRsm()
