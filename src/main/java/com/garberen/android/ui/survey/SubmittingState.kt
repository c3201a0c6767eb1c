/*
 * Holds the same five values as QuestionState and uses the same Parcel layout: a Survey, a current
 * SurveyQuestion, previous questions, string-keyed answers and an animation direction.
 * writeToParcel writes the survey, the question, the count and records of the previous questions,
 * the count and key/value pairs of the answers, and then the direction name. CREATOR reads them
 * back in that order.
 */
package com.garberen.android.ui.survey

import android.os.Parcel
import android.os.Parcelable
import com.garberen.android.model.Answer
import com.garberen.android.model.SurveyQuestion
import com.garberen.android.model.Survey

data class SubmittingState(
    val survey: Survey,
    val question: SurveyQuestion,
    val previousQuestions: List<SurveyQuestion>,
    val answers: Map<String, Answer>,
    override val animation: SurveyDirection
) : SurveyState(animation) {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Survey and SurveyQuestion write their fields inline with flags 0 and no class header, so
        // the reader must call their CREATORs directly rather than readParcelable.
        survey.writeToParcel(dest, 0)
        question.writeToParcel(dest, 0)
        dest.writeInt(previousQuestions.size)
        for (q in previousQuestions) {
            q.writeToParcel(dest, 0)
        }
        dest.writeInt(answers.size)
        for ((k, v) in answers) {
            dest.writeString(k)
            // writeParcelable records the Answer's class name before its fields, which lets
            // readParcelable pick the matching creator on the way back.
            dest.writeParcelable(v, flags)
        }
        dest.writeString(animation.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubmittingState> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): SubmittingState {
                val survey = Survey.CREATOR.createFromParcel(source)
                val question = SurveyQuestion.CREATOR.createFromParcel(source)
                var previousQuestionsCount = source.readInt()
                val previousQuestions = ArrayList<SurveyQuestion>(previousQuestionsCount)
                while (previousQuestionsCount != 0) {
                    SurveyQuestion.CREATOR.createFromParcel(source).let(previousQuestions::add)
                    previousQuestionsCount -= 1
                }
                var answersCount = source.readInt()
                // Capacity is preset to the stored count, and insertion order follows the order in
                // which the entries were written.
                val answers = LinkedHashMap<String?, Answer?>(answersCount)
                while (answersCount != 0) {
                    answers.put(
                        source.readString(),
                        source.readParcelable(SubmittingState::class.java.classLoader)
                    )
                    answersCount -= 1
                }
                return SubmittingState(
                    survey = survey,
                    question = question,
                    previousQuestions = previousQuestions,
                    answers = answers as Map<String, Answer>,
                    animation = SurveyDirection.valueOf(source.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<SubmittingState?> = arrayOfNulls(size)
        }
    }
}
