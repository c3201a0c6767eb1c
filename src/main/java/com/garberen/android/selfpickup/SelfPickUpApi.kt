/*
 * Declares an internal Retrofit service that posts a self pick-up for a package id. It sends a
 * RequestBody the caller builds and returns a Call that answers with SuccessResponse, using the
 * shared Api.retrofit() setup.
 */
package com.garberen.android.selfpickup

import com.garberen.android.network.Api
import com.garberen.android.network.SuccessResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

internal interface SelfPickUpApi {

    @POST("packages/{id}/self_pick_up/")
    fun selfPickUp(@Path("id") id: String, @Body body: RequestBody): Call<SuccessResponse>

    companion object {
        // A new service instance is created on every access
        val instance: SelfPickUpApi
            get() = Api.retrofit().create(SelfPickUpApi::class.java)
    }
}
