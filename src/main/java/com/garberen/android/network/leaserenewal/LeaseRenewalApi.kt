/*
 * Declares Retrofit calls that fetch a lease renewal offer by id and post the resident's choice
 * for it as a JSON body. api() builds the interface from the shared Retrofit instance.
 */
package com.garberen.android.network.leaserenewal

import com.garberen.android.model.LeaseRenewalOffer
import com.garberen.android.network.Api
import com.garberen.android.network.SuccessResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface LeaseRenewalApi {
    @GET("lease_renewal_offers/{id}")
    fun getLeaseRenewalOffer(
        @Path("id") id: String,
    ): Call<LeaseRenewalOffer>

    /**
     * Takes a prebuilt selection; the extensions in LeaseRenewalCalls build it for renewing or
     * declining.
     */
    @POST("lease_renewal_offers/{id}/select")
    fun selectOption(
        @Path("id") id: String,
        @Body selection: LeaseRenewalOptionSelection,
    ): Call<SuccessResponse>

    companion object {
        fun api(): LeaseRenewalApi {
            return Api.retrofit().create(LeaseRenewalApi::class.java)
        }
    }
}
