/*
 * Gson-mapped move-in report: due date, days left, started flag, rooms, and acknowledgment text
 * stored as legalText.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

import java.util.Date

data class MoveInReport(
    @SerializedName("id") var id: String = "",
    @SerializedName("due_at") var dueAt: Date? = null,
    @SerializedName("days_left") var daysLeft: Int = 0,
    @SerializedName("started") var started: Boolean = false,
    @SerializedName("move_in_report_acknowledgment") var legalText: String = "",
    @SerializedName("move_in_report_rooms") var moveInReportRooms: List<MoveInReportRoom> = emptyList(),
)
