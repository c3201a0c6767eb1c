/*
 * Gson body for the check_activation_pin call. It serializes activationCode under the key
 * "activation_pin", and the other fields under their snake_case keys.
 */
package com.garberen.android.api.auth

import com.google.gson.annotations.SerializedName

data class CheckActivationCodeRequestBody(
    @SerializedName("activation_pin")
    val activationCode: String,

    @SerializedName("user_id")
    val userId: String?,

    @SerializedName("user_request_id")
    val userRequestId: String?,

    // Whether the user accepted the terms and conditions.
    @SerializedName("has_accepted_terms")
    val hasAcceptedTerms: Boolean,
)
