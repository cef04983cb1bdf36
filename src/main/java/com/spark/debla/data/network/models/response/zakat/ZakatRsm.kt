/*
 * Maps the response's "data" key onto a nullable Zakat, on top of ParentRsm.
 */
package com.spark.debla.data.network.models.response.zakat

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class ZakatRsm(
    @SerializedName("data")
    val zakat: Zakat?
) : ParentRsm()
