/*
 * Carries a building's branding values, mapped by Gson from snake_case JSON keys.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * appColor binds the ios_color key and whiteLogoUrl binds logo_url.
 */
data class BuildingBranding(
    @SerializedName("building_id") var buildingId: String,
    @SerializedName("subdomain") var subdomain: String,
    @SerializedName("ios_color") var appColor: String,
    @SerializedName("logo_url") var whiteLogoUrl: String,
    @SerializedName("color_logo_url") var colorLogoUrl: String,
    @SerializedName("background_url") var backgroundUrl: String
)
