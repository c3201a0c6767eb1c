package com.garberen.android.api.auth

import com.google.gson.annotations.SerializedName

/**
 * Credentials for creating an Okta account.
 */
data class OktaRegisterRequest(
    @SerializedName("password") val password: String,
    @SerializedName("username") val username: String
)
