/*
 * Holds a deal feed item as Gson reads it from JSON and converts it into the Deal model, with
 * empty defaults for missing text.
 */
package com.garberen.android.feed

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.Deal

data class DealMessagable(
    @SerializedName("messagable_id") override val messagableId: String?,
    @SerializedName("messagable_type") override val messagableType: String?,
    @SerializedName("id") private val id: String?,
    @SerializedName("company") val company: String?,
    @SerializedName("category") val category: String?,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("details") private val details: String?,
    @SerializedName("redemption_type") private val redemptionType: String?,
    @SerializedName("redemption_url") private val redemptionUrl: String?,
    @SerializedName("cover_image_url") val coverImageUrl: String?,
    @SerializedName("featured") private val featured: Boolean
) : Messagable {

    /**
     * Deal gets the separate id field (JSON key id), not messagableId (key messagable_id), and
     * messagableType is dropped; null strings become empty except redemptionUrl, which may stay
     * null.
     */
    fun toDeal(): Deal {
        return Deal(
            id.orEmpty(),
            company.orEmpty(),
            category.orEmpty(),
            subtitle.orEmpty(),
            details.orEmpty(),
            redemptionType.orEmpty(),
            redemptionUrl,
            coverImageUrl.orEmpty(),
            featured
        )
    }
}
