/*
 * Holds one move-in report item as Gson maps it from JSON: its name, an issue flag with optional
 * text, and its attachment list.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class MoveInReportItem(
    @SerializedName("id")
    var id: String = "",

    @SerializedName("name")
    var name: String = "",

    @SerializedName("issue_text")
    var issueText: String? = null,

    @SerializedName("has_issue")
    var hasIssue: Boolean = false,

    @SerializedName("attachments")
    var attachments: List<MoveInReportItemAttachment> = emptyList()
)
