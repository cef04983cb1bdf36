/*
 * Gson-mapped used-gold response that adds the nullable "data" object to what ParentRsm carries.
 */
package com.spark.debla.data.network.models.response.usedGold

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class UsedGoldRsm(
    @SerializedName("data")
    val data: Data?
) : ParentRsm()
