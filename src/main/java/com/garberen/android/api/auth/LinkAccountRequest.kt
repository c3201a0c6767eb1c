package com.garberen.android.api.auth

import com.google.gson.annotations.SerializedName

/**
 * Token identifying the account to link.
 */
data class LinkAccountRequest(
    @SerializedName("token")
    val token: String
)
