/*
 * Keeps the survey screen's state in one LiveData and drives four Retrofit calls: load survey,
 * load answers, submit and withdraw. On success each call replaces that state with its own result
 * state, and on any failure with an ExitState. Retrofit on Android runs enqueue callbacks on the
 * main thread, which assigning .value requires. Transport failures also fire networkErrorEvents,
 * apart from the state. snapshotState and setState let the screen save and restore the state, and
 * only loadSurvey looks at the existing state before acting.
 */
package com.garberen.android.ui.premoveinchecklist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.api.survey.SurveyApi
import com.garberen.android.model.SubmittedAnswer
import com.garberen.android.model.SurveyAnswer
import com.garberen.android.model.PreMoveInSurveySubmissionAnswer as SurveySubmissionAnswer
import com.garberen.android.model.PreMoveInSurveyWithdrawAnswer as SurveyWithdrawAnswer
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.errorMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class SurveyViewModel : ViewModel() {
    private val apiService: SurveyApi by lazy { SurveyApi.api }
    private val surveyState =
        MutableLiveData<SurveyViewState>() // The MutableLiveData object for internal modifications.
    /**
     * Each transport failure posts a fresh Any(), so the event carries no data, only the fact that
     * it happened.
     */
    val networkErrorEvents = SingleLiveEvent<Any>()
    val messageEvents = SingleLiveEvent<Any>()

    fun loadSurvey(surveyId: String) {
        // Only execute the network call if the current state is empty. Otherwise, use the saved state.
        if (surveyState.value == null) {
            // EmptyState is set before the request goes out, so a second loadSurvey call made
            // while the first is in flight finds a non-null value and skips the network.
            surveyState.value = EmptyState()
            apiService.getSurvey(surveyId).enqueue(object : Callback<SurveyApi.SurveyResponse> {

                override fun onResponse(
                    call: Call<SurveyApi.SurveyResponse>?,
                    response: Response<SurveyApi.SurveyResponse>
                ) {
                    val body = response.body()
                    // A success code with no body fails this test too. For example, a 204 reaches
                    // the else branch, falls outside both 400..499 and 500..599, and ends as a
                    // plain ExitState.
                    if (response.isSuccessful && body != null) {
                        val survey = body.survey
                        // check if there are any question with null question type
                        val unknownQuestionType =
                            survey.questions.any { question ->
                                question.type == null
                            }
                        if (!unknownQuestionType) {
                            surveyState.value = LoadedState(survey, Animation.NONE)
                        } else {
                            surveyState.value = ExitState()
                        }
                    } else {
                        val code = response.code()
                        // 4xx responses show the server's own error text, while 5xx responses show
                        // a fixed message. Any other code, such as a 3xx, exits with no message.
                        if (code in 400..499) {
                            // handle error
                            val message = response.errorMessage()
                            Timber.d(message)
                            surveyState.value = ExitState(toastMessage = message)
                        } else if (code in 500..599) {
                            surveyState.value =
                                ExitState("Error fetching data. Please try again later.")
                        } else {
                            // handle unknown error
                            surveyState.value = ExitState()
                        }

                    }
                }

                // Called when no HTTP response arrives at all. Both the one-off event and the exit
                // state are set.
                override fun onFailure(call: Call<SurveyApi.SurveyResponse>?, t: Throwable) {
                    networkErrorEvents.setValue(Any())
                    surveyState.value = ExitState()
                }
            })
        }
    }

    /**
     * Has no null-state guard, unlike loadSurvey. Every call hits the network, and its result
     * replaces whatever state is current, including a LoadedState.
     */
    fun loadAnswers(surveyId: String) {
        apiService.getAnswers(surveyId).enqueue(object : Callback<ArrayList<SurveyAnswer>> {

            override fun onResponse(
                call: Call<ArrayList<SurveyAnswer>>?, response: Response<ArrayList<SurveyAnswer>>
            ) {
                val body = response.body()
                // The is-check is also false for a null body, so it doubles as the null test.
                if (response.isSuccessful && body is ArrayList<SurveyAnswer>) {
                    surveyState.value = GetAnswerState(response.body()!!, Animation.NONE)
                } else {
                    val code = response.code()
                    if (code in 400..499) {
                        // handle error
                        val message = response.errorMessage()
                        Timber.d(message)
                        surveyState.value = ExitState(toastMessage = message)
                    } else if (code in 500..599) {
                        surveyState.value =
                            ExitState("Error fetching data. Please try again later.")
                    } else {
                        // handle unknown error
                        surveyState.value = ExitState()
                    }
                }
            }

            override fun onFailure(call: Call<ArrayList<SurveyAnswer>>?, t: Throwable) {
                networkErrorEvents.setValue(Any())
                surveyState.value = ExitState()
            }
        })
    }

    /**
     * The mapping of codes to states is the same as in loadSurvey, but the 5xx text here says
     * "survey" rather than "data".
     */
    fun submitAnswers(
        userSurveyId: String,
        surveySubmission: SurveySubmissionAnswer
    ) {
        apiService.submitAnswers(userSurveyId, surveySubmission)
            .enqueue(object : Callback<ArrayList<SubmittedAnswer>> {

                override fun onResponse(
                    call: Call<ArrayList<SubmittedAnswer>>?, response: Response<ArrayList<SubmittedAnswer>>
                ) {
                    val body = response.body()
                    if (response.isSuccessful && body is ArrayList<SubmittedAnswer>) {
                        // Reads the same body that was already checked above.
                        surveyState.value = AnswerSubmitState(response.body()!!, Animation.NONE)
                    } else {
                        val code = response.code()
                        if (code in 400..499) {
                            // handle error
                            val message = response.errorMessage()
                            Timber.d(message)
                            surveyState.value = ExitState(toastMessage = message)
                        } else if (code in 500..599) {
                            surveyState.value =
                                ExitState("Error fetching survey. Please try again later.")
                        } else {
                            // handle unknown error
                            surveyState.value = ExitState()
                        }
                    }
                }

                override fun onFailure(call: Call<ArrayList<SubmittedAnswer>>?, t: Throwable) {
                    networkErrorEvents.setValue(Any())
                    surveyState.value = ExitState()
                }
            })
    }

    fun withdrawAnswers(
        userSurveyId: String,
        withdrawSubmission: SurveyWithdrawAnswer
    ) {
        // Withdrawal is sent through the saveAnswers endpoint, and its result becomes a
        // WithdrawAnswerState.
        apiService.saveAnswers(userSurveyId, withdrawSubmission)
            .enqueue(object : Callback<ArrayList<SubmittedAnswer>> {

                override fun onResponse(
                    call: Call<ArrayList<SubmittedAnswer>>?, response: Response<ArrayList<SubmittedAnswer>>
                ) {
                    val body = response.body()
                    if (response.isSuccessful && body is ArrayList<SubmittedAnswer>) {
                        surveyState.value = WithdrawAnswerState(response.body()!!, Animation.NONE)
                    } else {
                        val code = response.code()
                        if (code in 400..499) {
                            // handle error
                            val message = response.errorMessage()
                            Timber.d(message)
                            surveyState.value = ExitState(toastMessage = message)
                        } else if (code in 500..599) {
                            surveyState.value =
                                ExitState("Error fetching data. Please try again later.")
                        } else {
                            // handle unknown error
                            surveyState.value = ExitState()
                        }
                    }
                }

                override fun onFailure(call: Call<ArrayList<SubmittedAnswer>>?, t: Throwable) {
                    networkErrorEvents.setValue(Any())
                    surveyState.value = ExitState()
                }
            })
    }

    fun getSurveyState(): LiveData<SurveyViewState> {
        return surveyState
    }

    /**
     * A LoadedState is returned as a copy with its animation set to NONE, and every other state is
     * returned unchanged. Before any load has run, the result is null.
     */
    fun snapshotState(): SurveyViewState? {
        val state = surveyState.value
        Timber.d("Saving: $state")
        return if (state is LoadedState) {
            state.copy(animation = Animation.NONE)
        } else {
            surveyState.value
        }
    }

    /**
     * Setting a restored, non-null state here makes any later loadSurvey call skip its fetch.
     */
    fun setState(state: SurveyViewState) {
        surveyState.value = state
    }
}
