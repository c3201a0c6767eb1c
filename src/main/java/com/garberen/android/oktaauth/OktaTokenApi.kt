package com.garberen.android.oktaauth

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface OktaTokenApi {

    @FormUrlEncoded
    @Headers("accept: application/json", "cache-control: no-cache", "content-type: application/x-www-form-urlencoded")
    @POST("v1/token")
    suspend fun requestToken(
        @Field("grant_type") grantType: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("scope") scope: String,
        @Field("refresh_token") token: String,
        @Query("client_id") clientId: String
    ): Response<ResponseBody>

    /**
     * Retrofit requires baseUrl to end with a slash. A changed baseUrl applies only to instances
     * taken later.
     */
    companion object {
        /** The Okta authorization server; a setting, so that another server can stand in. */
        @JvmStatic
        var baseUrl = "https://login.example/oauth2/AUTH_SERVER_ID/"

        // A new service instance is created on every access
        val instance: OktaTokenApi
            get() = Retrofit.Builder()
                .baseUrl(baseUrl)
                .build()
                .create(OktaTokenApi::class.java)
    }
}
