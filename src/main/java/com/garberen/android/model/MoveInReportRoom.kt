/*
 * Describes one move-in report room as Gson maps it from JSON: its names and optional hint, the
 * dupable and skippable flags, its completed and skipped state, and the items it contains.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class MoveInReportRoom(
    @SerializedName("id")
    var id: String = "",

    @SerializedName("name")
    var name: String = "",

    @SerializedName("plural_name")
    var pluralName: String? = null,

    @SerializedName("nickname")
    var nickname: String? = null,

    @SerializedName("hint")
    var hint: String? = null,

    @SerializedName("dupable")
    var dupable: Boolean = false,

    @SerializedName("skippable")
    var skippable: Boolean = false,

    @SerializedName("completed")
    var completed: Boolean = false,

    @SerializedName("skipped")
    var skipped: Boolean = false,

    @SerializedName("move_in_report_items")
    var moveInReportItems: List<MoveInReportItem> = emptyList()
)
