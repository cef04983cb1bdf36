/*
 * A competition question with its answer options; because id is a non-null Int, a missing id key
 * leaves it at 0, not null.
 */
package com.spark.debla.data.network.models.response.competation

import com.google.gson.annotations.SerializedName

data class Competition(
    @SerializedName("answers")
    val answers: List<Answer>?,
    @SerializedName("id")
    val id: Int,
    @SerializedName("question")
    val question: String?
)
