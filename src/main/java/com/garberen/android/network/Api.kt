/*
 * Holds one OkHttp client and one Retrofit instance per backend endpoint, built on first use from
 * Application's endpoint and kept until reset. Every request passes through an interceptor that
 * adds the Doorman headers. Bodies convert with the app's shared Gson, and Retrofit callbacks are
 * posted to the main thread.
 */
package com.garberen.android.network

import android.os.Handler
import android.os.Looper
import com.garberen.android.Application
import com.garberen.android.util.GsonFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit and OkHttp core of the API calls: `<endpoint>api/` with the Doorman headers
 * and the app's Gson. Built once per endpoint; [reset] drops it after the endpoint changes.
 */
class Api private constructor(endpoint: String) {
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val builder = request.newBuilder()
            for ((name, value) in DoormanHeaders.buildHeaders()) {
                // Headers the request already sets take precedence; a call with its own value for
                // one of these names keeps that value.
                if (request.header(name) == null) builder.header(name, value)
            }
            chain.proceed(builder.build())
        }
        .build()

    /**
     * The endpoint is joined as is, so it needs a trailing slash for api/ to become its own path
     * segment.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(endpoint + "api/")
        .client(client)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create(GsonFactory.gson))
        .build()

    /**
     * Callers outside Retrofit get the same client, so their requests also carry the headers.
     */
    fun okHttpClient(): OkHttpClient = client

    companion object {
        private var current: Api? = null

        @JvmStatic
        val instance: Api
            /**
             * Built lazily under a lock. After reset, the next read builds a new Api from the
             * endpoint that is current at that moment.
             */
            @Synchronized get() = current ?: Api(Application.getInstance().endpoint).also { current = it }

        @JvmStatic
        fun retrofit(): Retrofit = instance.retrofit

        @JvmStatic
        @Synchronized
        fun reset() {
            // Clients and Retrofit objects already obtained keep using the old endpoint.
            current = null
        }
    }
}
