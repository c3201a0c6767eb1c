/*
 * Models the deals reply: all deals, their categories and featured deals, each list nullable when
 * absent.
 */
package com.garberen.android.network.deals

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.Category
import com.garberen.android.model.Deal

data class DealsResponse(
    @SerializedName("deals")
    var deals: List<Deal>?,

    @SerializedName("categories")
    var categories: List<Category>?,

    @SerializedName("featured_deals")
    var featuredDeals: List<Deal>?,
)
