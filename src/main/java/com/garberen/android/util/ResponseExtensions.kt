package com.garberen.android.util

import com.garberen.android.network.MessageResponse
import retrofit2.Response

/** The server's `message` from an unsuccessful response's body, if it has one. */
fun Response<*>.errorMessage(): String? {
    val body = errorBody() ?: return null
    return try {
        MessageResponse.responseConverter().convert(body)?.message
    } catch (e: Exception) {
        null
    }
}
