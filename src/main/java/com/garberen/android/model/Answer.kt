/*
 * Models a survey answer as one subclass per input kind. Each subclass is parcelable through
 * @Parcelize and holds the question it answers.
 */
package com.garberen.android.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A resident's answer to a survey question. */
sealed class Answer : Parcelable {
    abstract val question: SurveyQuestion

    /**
     * Derived from the question, so it cannot drift from it.
     */
    val questionId: String
        get() = question.id

    @Parcelize
    data class FreeTextAnswer(override val question: SurveyQuestion, val text: String) : Answer()

    @Parcelize
    data class MultipleChoiceAnswer(override val question: SurveyQuestion, val choice: Choice) : Answer()

    @Parcelize
    data class MultipleSelectAnswer(override val question: SurveyQuestion, val choices: List<Choice>) : Answer()

    @Parcelize
    data class RangeAnswer(override val question: SurveyQuestion, val value: Int) : Answer()
}
