package com.garberen.android.util

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A Retrofit [Callback] that hands the response and the failure to lambdas. */
class LambdaCallback<T>(
    private val onResponse: (Response<T>?) -> Unit,
    private val onFailure: (Throwable) -> Unit
) : Callback<T> {
    /**
     * HTTP error responses arrive here as well. Only network or processing failures go to
     * onFailure.
     */
    override fun onResponse(call: Call<T>, response: Response<T>) = onResponse(response)

    override fun onFailure(call: Call<T>, t: Throwable) = onFailure(t)
}
