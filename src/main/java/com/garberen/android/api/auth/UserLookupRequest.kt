package com.garberen.android.api.auth

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.UserLookup

/**
 * The lookup fields are nested under the "user" key of the JSON body.
 */
data class UserLookupRequest(
    // E.g. first name, last name, email...
    @SerializedName("user") val userLookup: UserLookup
)
