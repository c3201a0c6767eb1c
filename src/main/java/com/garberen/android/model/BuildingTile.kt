/*
 * Holds one building tile parsed by Gson from snake_case JSON: its text, display fields, image,
 * child tile items and optional store and app links.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable, so serializing a tile also serializes each TileItem in tileItems, and that type
 * must be serializable too.
 */
data class BuildingTile(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String,
    @SerializedName("tile_type") val tileType: String,
    @SerializedName("content") val content: String,
    @SerializedName("position") val position: String,
    @SerializedName("open_in_external_browser") val openInExternalBrowser: Boolean,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("tile_items") val tileItems: List<TileItem>,
    @SerializedName("play_store_url") val playStoreUrl: String?,
    @SerializedName("android_link") val androidLink: String?
) : Serializable
