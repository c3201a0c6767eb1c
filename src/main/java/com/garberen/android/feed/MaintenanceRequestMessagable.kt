/*
 * Represents a maintenance request as a feed item and builds one from a ServiceRequest model.
 * Unlike the other feed types, its id, type, createdAt and status are declared non-null.
 * fromMaintenanceRequest copies the request's fields, turns its timestamps into strings with
 * AppUtils.formatTime, and sets the type itself.
 */
package com.garberen.android.feed

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.ServiceRequest
import com.garberen.android.util.AppUtils

data class MaintenanceRequestMessagable(
    @SerializedName("id") override val messagableId: String,
    @SerializedName("messagable_type") override val messagableType: String,
    @SerializedName("created_at") private val createdAt: String,
    @SerializedName("opened_at") private val openedAt: String?,
    @SerializedName("closed_at") private val closedAt: String?,
    @SerializedName("status") val status: String,
    @SerializedName("summary") val summary: String?,
    @SerializedName("schedule_info") val scheduleInfo: String?,
    @SerializedName("resident_required") val residentRequired: Boolean,
    @SerializedName("category") val category: String?,
    @SerializedName("photo_url") val photoUrl: String?
) : Messagable {
    companion object {
        /**
         * Throws IllegalArgumentException when the request has no id. A null openedAt or closedAt
         * is not formatted and stays null, so a still-open request has closedAt null.
         */
        fun fromMaintenanceRequest(maintenanceRequest: ServiceRequest): Messagable {
            val id = maintenanceRequest.id
                ?: throw IllegalArgumentException("Attempting to create a MaintenanceRequestMessagable from an invalid MaintenanceRequest")
            val createdAt = AppUtils.formatTime(maintenanceRequest.createdAt)
            val openedAt = maintenanceRequest.openedAt?.let { AppUtils.formatTime(it) }
            val closedAt = maintenanceRequest.closedAt?.let { AppUtils.formatTime(it) }
            val status = maintenanceRequest.status
            val summary = maintenanceRequest.summary
            val scheduleInfo = maintenanceRequest.scheduleInfo
            val residentRequired = maintenanceRequest.isResidentRequired
            val category = maintenanceRequest.category
            val photoUrl = maintenanceRequest.photoUrl

            // The type string is fixed here rather than read from the request, so every messagable
            // built this way reports MaintenanceRequest as its type.
            return MaintenanceRequestMessagable(
                id,
                "MaintenanceRequest",
                createdAt,
                openedAt,
                closedAt,
                status,
                summary,
                scheduleInfo,
                residentRequired,
                category,
                photoUrl
            )
        }
    }
}
