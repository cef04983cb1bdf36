/*
 * One answer option of a competition, mapped from JSON keys by Gson.
 */
package com.spark.debla.data.network.models.response.competation

import com.google.gson.annotations.SerializedName

data class Answer(
    @SerializedName("answer")
    val answer: String?,
    @SerializedName("id")
    val id: Int
)
