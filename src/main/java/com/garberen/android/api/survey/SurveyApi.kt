package com.garberen.android.api.survey

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.PreMoveInSurvey
import com.garberen.android.model.SubmittedAnswer
import com.garberen.android.model.SurveyAnswer
import com.garberen.android.model.PreMoveInSurveySubmissionAnswer as SurveySubmissionAnswer
import com.garberen.android.model.PreMoveInSurveyWithdrawAnswer as SurveyWithdrawAnswer
import com.garberen.android.network.Api
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * These methods return Call, so nothing is sent until the caller runs execute or enqueue.
 * submitAnswers and saveAnswers post to the same route and differ only in body type. The nested
 * SurveyResponse carries a PreMoveInSurvey, unlike the one in SurveyDetailApi.
 */
interface SurveyApi {

    /**
     * Response wrapper holding the requested survey.
     */
    data class SurveyResponse(
        @SerializedName("success") val success: Boolean,
        @SerializedName("survey") val survey: PreMoveInSurvey
    )

    /**
     * Gets the survey with the given ID.
     */
    @GET("surveys/{id}")
    fun getSurvey(
        @Path("id") surveyId: String
    ): Call<SurveyResponse>

    /**
     * Gets the answers already stored for the given user survey.
     */
    @GET("user_surveys/{id}/answers")
    fun getAnswers(
        @Suppress("SpellCheckingInspection") @Path("id") userSurveyId: String
    ): Call<ArrayList<SurveyAnswer>>

    /**
     * Posts answers for the given user survey.
     */
    @Suppress("SpellCheckingInspection")
    @POST("user_surveys/{id}/answers")
    fun submitAnswers(
        @Path("id") userSurveyId: String,
        @Body answers: SurveySubmissionAnswer
    ): Call<ArrayList<SubmittedAnswer>>

    /**
     * Posts answers for the given user survey.
     */
    @Suppress("SpellCheckingInspection")
    @POST("user_surveys/{id}/answers")
    fun saveAnswers(
        @Path("id") userSurveyId: String,
        @Body answers: SurveyWithdrawAnswer
    ): Call<ArrayList<SubmittedAnswer>>

    /**
     * Thin class wrapper around [SurveyApi]
     */
    companion object SurveyApiHolder {
        /**
         * Every read calls create again and returns a new proxy.
         */
        val api: SurveyApi
            get() = Api.retrofit().create(SurveyApi::class.java)
    }
}
