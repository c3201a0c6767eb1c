/*
 * Holds a building tile feed item as Gson reads it from JSON and turns it into the BuildingTile
 * model. Every field stays nullable as parsed, and toBuildingTile is the one place where missing
 * values get defaults.
 */
package com.garberen.android.feed

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.BuildingTile
import com.garberen.android.model.TileItem

data class BuildingTileMessagable(
    @SerializedName("id") override val messagableId: String?,
    @SerializedName("messagable_type") override val messagableType: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("tile_type") private val tileType: String?,
    @SerializedName("content") private val content: String?,
    @SerializedName("position") private val position: String?,
    @SerializedName("open_in_external_browser") private val openInExternalBrowser: Boolean,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("tile_items") private val tileItems: List<TileItem>?,
    @SerializedName("play_store_url") private val playStoreUrl: String?,
    @SerializedName("android_link") private val androidLink: String?
) : Messagable {

    /**
     * Null strings become empty strings and a null tileItems becomes an empty list, while
     * playStoreUrl and androidLink are passed through unchanged and may still be null;
     * messagableType is not carried over.
     */
    fun toBuildingTile(): BuildingTile {
        return BuildingTile(
            messagableId.orEmpty(),
            title.orEmpty(),
            subtitle.orEmpty(),
            tileType.orEmpty(),
            content.orEmpty(),
            position.orEmpty(),
            openInExternalBrowser,
            imageUrl.orEmpty(),
            tileItems.orEmpty(),
            playStoreUrl,
            androidLink
        )
    }
}
