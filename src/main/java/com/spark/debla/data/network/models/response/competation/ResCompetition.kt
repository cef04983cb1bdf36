/*
 * Middle level that holds the competition object inside a competition response's data.
 */
package com.spark.debla.data.network.models.response.competation

import com.google.gson.annotations.SerializedName

data class ResCompetition(
    @SerializedName("competition")
    val competition: Competition?
)
