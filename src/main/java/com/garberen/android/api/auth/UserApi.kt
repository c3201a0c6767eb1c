package com.garberen.android.api.auth

import com.garberen.android.network.Api
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * Interface for referencing the current user
 */
interface UserApi {
    /**
     * Route to get the current user using the given access token.
     */
    @GET("users/current")
    suspend fun getCurrentUser(
        @Header("X-Mobile-Doorman-Token") accessToken: String
    ): Response<ResponseBody>

    /**
     * Same route without the token header; any authentication has to come from the client setup.
     */
    @GET("users/current")
    suspend fun getCurrentUserWithoutHeader(): Response<ResponseBody>

    /**
     * The leading slash makes Retrofit resolve this from the host root, dropping any path in the
     * base URL.
     */
    @GET("/api/terms-and-conditions/latest/{id}")
    suspend fun getTermsAndConditions(
        @Path("id") id: String
    ): Response<ResponseBody>

    companion object UserApiHolder {
        val api: UserApi
            get() = Api.retrofit().create(UserApi::class.java)
    }
}
