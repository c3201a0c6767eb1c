/*
 * Pairs an attachment id with its URL, as Gson maps it from JSON.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class MoveInReportItemAttachment(
    @SerializedName("id")
    var id: String = "",

    @SerializedName("url")
    var url: String = ""
)
