/*
 * Callback reporting answered child questions for one parent question.
 */
package com.garberen.android.ui.premoveinchecklist

import com.garberen.android.model.ChildQuestions

interface AnswerListener {
    fun onAnswered(answers: List<ChildQuestions>, questionId: String, deferSubmission: Boolean)
}
