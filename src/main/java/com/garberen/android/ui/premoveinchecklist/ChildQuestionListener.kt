/*
 * Reports one edited child answer, its position and deferral flag.
 */
package com.garberen.android.ui.premoveinchecklist

interface ChildQuestionListener {
    fun onChildAnswerChanged(childPosition: Int, value: String, questionId: String, deferSubmission: Boolean)
}
