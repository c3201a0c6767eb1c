package com.garberen.android.api.auth

import com.google.gson.annotations.SerializedName

/**
 * Phone numbers and emails share this single "contact_info" string.
 */
data class UserLookupRequestPhoneEmail(
    // Phone number or email entered by the user.
    @SerializedName("contact_info") val contactInfo: String,
)
