package com.garberen.android.api.auth

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.BuildingBranding

/**
 * Success alone does not mean an ID came back; use the isSuccessfulWith properties. A missing
 * "success" key deserializes as false, and missing keys leave the other fields null.
 */
data class UserLookupResponse(
    @SerializedName("success") val success: Boolean,

    @SerializedName("user_id") val userId: String?,

    @SerializedName("user_request_id") val userRequestId: String?,

    // Branding of building
    @SerializedName("branding") val buildingBranding: BuildingBranding?,

    @SerializedName("message") val message: String?,

    // List of available buildings (if applicable)
    @SerializedName("available_buildings") val availableBuildings: List<AvailableBuilding>?
) {
    /** True when the lookup succeeded and returned a non-empty user ID. */
    val isSuccessfulWithUserId: Boolean
        get() = success && !userId.isNullOrEmpty()

    /** True when the lookup succeeded and returned a non-empty user request ID. */
    val isSuccessfulWithRequestId: Boolean
        get() = success && !userRequestId.isNullOrEmpty()
}
