/*
 * Declares the Retrofit endpoints for looking up a user, checking the activation pin, and creating
 * or linking accounts. Each suspend call returns the raw Retrofit Response, so callers must check
 * the status and parse the body themselves. Most calls send a Gson-serialized request object.
 * requestToken sends form fields instead.
 */
package com.garberen.android.api.auth

import com.garberen.android.network.Api
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthenticationApi {
    /**
     * Only the two lookup calls decode a typed UserLookupResponse. The other calls return an
     * unparsed ResponseBody.
     */
    @POST("user_lookup/lookup")
    suspend fun lookupUser(@Body user: UserLookupRequest): Response<UserLookupResponse>

    @POST("user_lookup/by_contact_info")
    suspend fun lookupByContactInfo(@Body user: UserLookupRequestPhoneEmail): Response<UserLookupResponse>

    /**
     * Checks the activation pin entered by the user.
     */
    @POST("user_lookup/check_activation_pin")
    suspend fun checkActivationPin(@Body body: CheckActivationCodeRequestBody): Response<ResponseBody>

    /**
     * Requests an Okta account for the given username and password.
     */
    @POST("create_okta_account")
    suspend fun createOktaAccount(@Body request: OktaRegisterRequest): Response<ResponseBody>

    @POST("link_okta_account")
    suspend fun linkOktaAccount(@Body token: LinkAccountRequest): Response<ResponseBody>

    @FormUrlEncoded
    @POST("tokens")
    suspend fun requestToken(
        @Field("email") email: String,
        @Field("password") password: String
    ): Response<ResponseBody>

    /**
     * This call takes the same LinkAccountRequest body as linkOktaAccount and differs only in its
     * path.
     */
    @POST("link_payments_account")
    suspend fun linkPaymentsAccount(@Body token: LinkAccountRequest): Response<ResponseBody>

    /**
     * Thin class wrapper around [AuthenticationApi]
     */
    companion object AuthenticationApiHolder {
        // Every read calls create again, so it returns a new proxy instead of a cached one.
        val api: AuthenticationApi
            get() = Api.retrofit().create(AuthenticationApi::class.java)
    }
}
