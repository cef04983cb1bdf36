/*
 * Wraps the SoldGold list under the "data" key while extending ParentRsm like the other response
 * wrappers.
 */
package com.spark.debla.data.network.models.response.sellGold

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class SoldGoldRsm(
    @SerializedName("data")
    val data: SoldGold?
): ParentRsm()
