package com.garberen.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One item of a building tile that lists HTML pages. */
data class TileItem(
    @SerializedName("id") val id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("content") val content: String?
) : Serializable
