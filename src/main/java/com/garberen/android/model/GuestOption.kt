/*
 * Gson-mapped guest choice pairing an id with display text.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class GuestOption(
    @SerializedName("id") var id: String?,
    @SerializedName("display") var display: String?
)
