/*
 * Holds a category's name and icon name as read from JSON.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class Category(
        @SerializedName("category")
        val name: String,

        @SerializedName("icon")
        val iconName: String
) {
    companion object {
        /**
         * Shared instance, built once on first access.
         */
        val allCategory by lazy { Category("All", "icon-market") }
    }
}
