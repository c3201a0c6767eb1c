/*
 * Runs the survey screen as a state machine held in one LiveData. loadSurvey fetches the survey
 * once and sets an intro, first-question or exit state. submitAnswer and goToPrevious then move
 * between questions, carrying a stack of answered questions and a map of answers by question id.
 * The last answer sends everything to the server. Network failures go out through
 * networkErrorEvent, and exitEvent signals leaving when nothing has been answered. stateForSave
 * and setState let a saved state be restored without replaying its transition.
 */
package com.garberen.android.ui.survey

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.network.SuccessResponse
import com.garberen.android.api.survey.SurveyDetailApi
import com.garberen.android.api.survey.SurveyDetailApi.SurveyResponse
import com.garberen.android.model.Answer
import com.garberen.android.model.Answer.FreeTextAnswer
import com.garberen.android.model.Answer.MultipleChoiceAnswer
import com.garberen.android.model.Answer.MultipleSelectAnswer
import com.garberen.android.model.Answer.RangeAnswer
import com.garberen.android.model.AnswerSubmission
import com.garberen.android.model.SurveyQuestion
import com.garberen.android.model.Survey
import com.garberen.android.model.SurveySubmission
import com.garberen.android.ui.survey.SurveyDirection.BACKWARDS
import com.garberen.android.ui.survey.SurveyDirection.FORWARDS
import com.garberen.android.ui.survey.SurveyDirection.NONE
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.errorMessage
import retrofit2.Call
import timber.log.Timber
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class SurveyViewModel : ViewModel() {
    private val stateLiveData = MutableLiveData<SurveyState>()

    val state: LiveData<SurveyState> get() = stateLiveData
    /**
     * Returns the current state with its direction reset to NONE. A SubmittingState is turned back
     * into the QuestionState for its final question, so a restored screen shows that question
     * rather than a submitting state.
     */
    val stateForSave: SurveyState?
        get() {
            val current = stateLiveData.value
            Timber.d("Saving: $current")
            return when (current) {
                is IntroState -> current.copy(animation = NONE)
                is QuestionState -> current.copy(animation = NONE)
                is SubmittingState -> current.toQuestionState(direction = NONE)
                else -> current
            }
        }

    /**
     * The payload is a bare Any; only the emission matters to observers.
     */
    val networkErrorEvent = SingleLiveEvent<Any>()
    val exitEvent = SingleLiveEvent<Any>()

    fun setState(state: SurveyState) {
        stateLiveData.value = state
    }

    /**
     * The API object is looked up on first use, which is the first load or submission.
     */
    private val api by lazy { SurveyDetailApi.api }

    fun loadSurvey(surveyId: String) {
        // The fetch runs only while no state exists, so a state restored through setState skips
        // it. Setting ClosedState before the request makes a second call during loading a no-op,
        // and a back press during loading leads to ExitState.
        if (stateLiveData.value == null) {
            stateLiveData.value = ClosedState()
            api.getSurvey(surveyId).enqueue(object : Callback<SurveyResponse> {
                override fun onFailure(call: Call<SurveyResponse>, throwable: Throwable) {
                    // A transport failure both reports a network error and exits with no message.
                    networkErrorEvent.setValue(Any())
                    stateLiveData.value = ExitState(null)
                }

                override fun onResponse(call: Call<SurveyResponse>, response: Response<SurveyResponse>) {
                    val body = response.body()

                    if (response.isSuccessful && body != null) {
                        val survey = body.survey
                        // A question with no recognised type makes the callback throw instead of
                        // showing a partial survey.
                        if (survey.questions.any { it.questionType == null }) {
                            throw IllegalStateException("Unknown question type in survey ${survey.name} - ${survey.id}")
                        }

                        // Both starting states begin with empty history and answers and NONE, so
                        // the first screen does not animate in.
                        stateLiveData.value = if (survey.hasIntroduction) {
                            IntroState(survey, emptyList(), emptyMap(), NONE)
                        } else {
                            val firstQuestion = survey.findQuestion(survey.firstQuestionId)
                            QuestionState(survey, firstQuestion, emptyList(), emptyMap(), NONE)
                        }

                    } else if (response.code() in 400..499) {
                        // A 4xx exits with the server's error text, a 5xx with a fixed retry
                        // message. Any other outcome, including a success with no body, exits with
                        // no message.
                        val errorMessage = response.errorMessage()
                        Timber.d(errorMessage)
                        stateLiveData.value = ExitState(errorMessage)

                    } else if (response.code() in 500..599) {
                        stateLiveData.value = ExitState("Error fetching survey. Please try again later.")

                    } else {
                        stateLiveData.value = ExitState(null)
                    }
                }
            })
        }
    }

    // -- SurveyState Transitions --

    fun submitAnswer(answer: Answer) {
        Timber.d(answer.toString())

        val current = stateLiveData.value
        if (current is QuestionState) {
            // Only a multiple-choice answer branches, by the chosen option's next id; other types
            // follow the question's own next id. A null id means this was the last question.
            val nextQuestionId: String? = when (answer) {
                is FreeTextAnswer,
                is MultipleSelectAnswer,
                is RangeAnswer -> current.question.nextQuestionId
                is MultipleChoiceAnswer -> answer.choice.nextQuestionId
            }

            // The current question is pushed onto the history, and its answer replaces any earlier
            // answer stored under the same id.
            val newPreviousQuestions = current.previousQuestions + current.question
            val newAnswers = current.answers + (current.question.id to answer)
            // Example: finishing on Q3 after Q1 and Q2 gives history [Q1, Q2, Q3]. The
            // SubmittingState keeps Q3 so a failed submission can return to it.
            if (nextQuestionId == null) {
                stateLiveData.value = SubmittingState(
                    current.survey,
                    current.question,
                    newPreviousQuestions,
                    newAnswers,
                    NONE
                )

                // The history just built decides which stored answers are sent.
                val submission = buildSubmission(newPreviousQuestions, newAnswers)
                submitAnswers(current.survey, submission)

            } else {
                stateLiveData.value = QuestionState(
                    current.survey,
                    current.survey.findQuestion(nextQuestionId),
                    newPreviousQuestions,
                    newAnswers,
                    FORWARDS
                )
            }
        } else {
            // Answering is only valid while a question is shown.
            throw IllegalStateException("Can't call next from $stateLiveData with answer: $answer")
        }
    }

    /**
     * Handles back navigation for every state. While a submission is in flight, back is ignored.
     */
    fun goToPrevious() {
        val current = stateLiveData.value
        Timber.d("previous from $current")

        when (current) {
            null, is IntroState -> exitSurvey()
            is ClosedState -> stateLiveData.value = ExitState(null)
            is ExitState -> exitSurvey()

            is SubmittingState -> {
                // no-op
            }

            is QuestionState -> {
                // An empty history means the first question is showing.
                val previousQuestion = current.previousQuestions.lastOrNull()
                if (previousQuestion == null) {
                    // Going back to the intro keeps the answers, so a later exit from the intro
                    // still counts them.
                    if (current.survey.hasIntroduction) {
                        stateLiveData.value = IntroState(
                            current.survey,
                            current.previousQuestions,
                            current.answers,
                            BACKWARDS
                        )
                    } else {
                        exitSurvey()
                    }
                } else {
                    // Pops the last question off the history. Answers are kept and are overwritten
                    // by id if that question is answered again.
                    stateLiveData.value = QuestionState(
                        current.survey,
                        previousQuestion,
                        current.previousQuestions.dropLast(1),
                        current.answers,
                        BACKWARDS
                    )
                }
            }
        }
    }

    /**
     * The history is always empty here, since IntroState is only entered with no previous
     * questions, but answers carried back from goToPrevious are kept.
     */
    fun startSurvey() {
        val current = stateLiveData.value
        if (current is IntroState) {
            stateLiveData.value = QuestionState(
                current.survey,
                current.survey.findQuestion(current.survey.firstQuestionId),
                current.previousQuestions,
                current.answers,
                FORWARDS
            )
        } else {
            throw IllegalStateException("Cannot startSurvey when not in the IntroState. Current state: $current")
        }
    }

    /**
     * Leaves at once through exitEvent only from an intro or question with no answers. Every other
     * case, including a null state, moves to ExitState with no message.
     */
    private fun exitSurvey() {
        val current = stateLiveData.value
        if (current is IntroState) {
            if (current.answers.isEmpty()) {
                exitEvent.setValue(Any())
            } else {
                stateLiveData.value = ExitState(null)
            }
        } else if (current is QuestionState && current.answers.isEmpty()) {
            exitEvent.setValue(Any())
        } else {
            stateLiveData.value = ExitState(null)
        }
    }

    /**
     * On failure the state returns to the last question. If the state is no longer SubmittingState
     * by then, the callback throws.
     */
    private fun submitAnswers(survey: Survey, submission: SurveySubmission) {
        api.submitSurvey(survey.id, submission).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, throwable: Throwable) {
                networkErrorEvent.setValue(Any())
                val current = stateLiveData.value
                if (current is SubmittingState) {
                    stateLiveData.value = current.toQuestionState()
                } else {
                    throw IllegalStateException("Network error, but state is not SubmittingState. current state: $current")
                }
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                // An unsuccessful HTTP status takes the same failure path, wrapped in an
                // HttpException.
                if (!response.isSuccessful) return onFailure(call, HttpException(response))
                // A successful exit also carries whether to show the outro dialog, taken from the
                // survey's forLeaseRenewal flag.
                stateLiveData.value = ExitState(null, successfulExit = true, showOutroDialog = survey.forLeaseRenewal)
            }
        })
    }

    /**
     * The default keeps the SubmittingState's own direction, which submitAnswer always sets to
     * NONE.
     */
    private fun SubmittingState.toQuestionState(direction: SurveyDirection = this.animation) = QuestionState(
        survey, question, previousQuestions, answers, direction
    )

    /**
     * Sends only answers whose question id is in the given history, dropping answers left on
     * abandoned branches. Example: answer Q1, then Q2a, go back, re-answer Q1 to reach Q2b, and
     * finish. The map holds Q1, Q2a and Q2b, but the history is [Q1, Q2b], so Q2a is dropped.
     */
    private fun buildSubmission(questions: List<SurveyQuestion>, answers: Map<String, Answer>): SurveySubmission {
        val answerSubmissions = answers
            .filterKeys { questions.map { it.id }.contains(it) }
            .values
            .map {
                // Multiple-select answers go out as a list of option values. Every other type goes
                // out as a single string value, with range answers converted by toString.
                when (it) {
                    is FreeTextAnswer -> AnswerSubmission(it.questionId, value = it.text)
                    is MultipleChoiceAnswer -> AnswerSubmission(it.questionId, value = it.choice.value)
                    is MultipleSelectAnswer -> AnswerSubmission(it.questionId, selectedOptions = it.choices.map { it.value })
                    is RangeAnswer -> AnswerSubmission(it.questionId, value = it.value.toString())
                }
            }

        return SurveySubmission(answerSubmissions)
    }
}
