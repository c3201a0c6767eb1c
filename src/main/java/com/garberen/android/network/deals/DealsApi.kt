/*
 * Retrofit interface that fetches deals, with a factory that builds it from the shared Retrofit
 * instance.
 */
package com.garberen.android.network.deals

import com.garberen.android.network.Api
import retrofit2.Call
import retrofit2.http.GET

interface DealsApi {
    @GET("deals")
    fun getDeals(): Call<DealsResponse>

    companion object {
        fun api(): DealsApi {
            return Api.retrofit().create(DealsApi::class.java)
        }
    }
}
