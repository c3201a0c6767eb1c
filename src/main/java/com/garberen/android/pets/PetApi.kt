/*
 * Declares the Retrofit service for listing, creating, updating and deleting pets. Listing returns
 * a Call that the caller must run. The three writes are suspend functions that return Response,
 * checked inside a coroutine. Create and update take wrapper requests, which PetApiExtensions
 * builds.
 */
package com.garberen.android.pets

import com.garberen.android.model.Pet
import com.garberen.android.network.Api
import com.garberen.android.network.SuccessResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface PetApi {

    @GET("pets")
    fun listPets(): Call<List<Pet>>

    @POST("pets")
    suspend fun createPet(@Body petRegistration: PetRegistrationRequest): Response<SuccessResponse>

    @PUT("pets/{id}")
    suspend fun updatePet(@Path("id") id: String, @Body petUpdate: PetUpdateRequest): Response<SuccessResponse>

    @DELETE("pets/{id}")
    suspend fun deletePet(@Path("id") id: String): Response<Unit>

    companion object {
        // A new service instance is created on every access
        val instance: PetApi
            get() = Api.retrofit().create(PetApi::class.java)
    }
}
