package com.garberen.android.api.survey

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.Survey
import com.garberen.android.model.SurveySubmission
import com.garberen.android.network.Api
import com.garberen.android.network.SuccessResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * API interface for a specific survey.
 */
interface SurveyDetailApi {
    /**
     * Gets a survey's details.
     */
    @GET("surveys/{id}")
    fun getSurvey(
        @Path("id") surveyId: String
    ): Call<SurveyResponse>

    /**
     * Submits an actual survey instance for the given survey ID
     */
    @Suppress("SpellCheckingInspection")
    @POST("surveys/{id}/submit")
    fun submitSurvey(
        @Path("id") surveyId: String,
        @Body answers: SurveySubmission
    ): Call<SuccessResponse>

    /**
     * Wrapper class to pull out the [SurveyResponse.survey] information.
     */
    data class SurveyResponse(
        @SerializedName("success") val success: Boolean,
        @SerializedName("survey") val survey: Survey
    )

    /**
     * Thin class wrapper around [SurveyDetailApi]
     */
    companion object SurveyDetailApiHolder {
        // This uses the same surveys/{id} route as SurveyApi.getSurvey but parses a Survey instead
        // of a PreMoveInSurvey, so pick the interface by the model needed. Every read returns a
        // new proxy.
        val api: SurveyDetailApi
            get() = Api.retrofit().create(SurveyDetailApi::class.java)
    }
}
