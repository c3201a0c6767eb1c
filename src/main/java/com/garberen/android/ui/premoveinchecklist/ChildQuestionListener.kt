package com.garberen.android.ui.premoveinchecklist

interface ChildQuestionListener {
    fun onChildAnswerChanged(item: Int, value: String, questionId: String, duplicate: Boolean)
}
