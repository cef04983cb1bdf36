/*
 * Wraps a SellGold payload under the "data" key while extending ParentRsm like the other response
 * wrappers.
 */
package com.spark.debla.data.network.models.response.sellGold

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class SellGoldRsm(
    @SerializedName("data")
    val data: SellGold?
): ParentRsm()
