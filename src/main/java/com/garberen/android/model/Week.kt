/*
 * Holds a week's id, display label and event ids from JSON; any of these fields may be null.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class Week(
        @SerializedName("id")
        var id: String? = null,

        @SerializedName("display")
        var display: String? = null,

        @SerializedName("event_ids")
        var eventIds: List<String>? = null
)
