/*
 * Models a JSON reply that carries a success flag and an optional message.
 */
package com.garberen.android.network

import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody
import retrofit2.Converter

data class MessageResponse(
    @SerializedName("success")
    var success: Boolean,

    @SerializedName("message")
    var message: String?
) {
    companion object {
        /**
         * Parses a raw ResponseBody with the converter that the shared Retrofit instance chooses
         * for this class.
         */
        fun responseConverter(): Converter<ResponseBody, MessageResponse> =
            Api.retrofit().responseBodyConverter(MessageResponse::class.java, arrayOf())
    }
}
