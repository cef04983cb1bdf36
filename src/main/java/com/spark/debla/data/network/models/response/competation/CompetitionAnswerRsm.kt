/*
 * Response wrapper whose data field uses the competition Data type, which has no fields, so only
 * whether data is present can be read.
 */
package com.spark.debla.data.network.models.response.competation

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class CompetitionAnswerRsm(
    @SerializedName("data")
    val `data`: Data?
): ParentRsm()
