/*
 * Response wrapper for a competition, which is reached through data and then competition.
 */
package com.spark.debla.data.network.models.response.competation

import com.google.gson.annotations.SerializedName
import com.spark.debla.data.network.models.response.ParentRsm

data class CompetitionRsm(
    @SerializedName("data")
    val `data`: ResCompetition?
): ParentRsm()
