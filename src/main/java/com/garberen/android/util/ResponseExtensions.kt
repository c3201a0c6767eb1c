package com.garberen.android.util

import com.garberen.android.network.MessageResponse
import org.json.JSONObject
import retrofit2.Response

/** The server's `message` from an unsuccessful response's body, if it has one. */
fun Response<*>.errorMessage(): String? {
    // No error body means no message. A body that fails to convert also gives null instead of
    // throwing.
    val body = errorBody() ?: return null
    return try {
        MessageResponse.responseConverter().convert(body)?.message
    } catch (e: Exception) {
        null
    }
}

/** The string at [key], or null when it is absent or JSON null. */
fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)
