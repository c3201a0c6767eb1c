/*
 * Declares one suspend PUT that updates a user survey by id, with no body and an empty
 * Response<Unit>, so callers can only check the status.
 */
package com.garberen.android.data.checklist

import com.garberen.android.network.Api
import retrofit2.Response
import retrofit2.http.PUT
import retrofit2.http.Path

interface SurveyApi {

    @PUT("user_surveys/{user_survey_id}")
    suspend fun updateUserSurvey(
        @Path("user_survey_id") id: String
    ): Response<Unit>

    companion object {
        // A new service instance is created on every access
        val instance: SurveyApi
            get() = Api.retrofit().create(SurveyApi::class.java)
    }
}
