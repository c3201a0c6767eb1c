/*
 * Maps a user's name, email, unit, building and phone from JSON through Gson.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * Only phoneNumber is non-null; every other field may be null.
 */
data class UserLookup(
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    @SerializedName("email") val emailAddress: String?,
    @SerializedName("unit_number") val unitNumber: String?,
    @SerializedName("building_id") val buildingId: String?,
    @SerializedName("phone") val phoneNumber: String
)
