/*
 * Callback through which AnswerAdapter reports the answer the user tapped.
 */
package com.spark.debla.features.competition

import com.spark.debla.data.network.models.response.competation.Answer

interface OnAnswerSelectedListener {
    fun onAnswerSelected(answer: Answer)
}
