package com.garberen.android.api.auth

import com.google.gson.annotations.SerializedName

/**
 * A building offered in a user lookup response.
 */
data class AvailableBuilding(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?
)
