/*
 * Gson-mapped rent card: an amount and its due-as-of date, both strings.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

data class RentCardData(
    @SerializedName("value") var value: String? = null,
    @SerializedName("due_as_of") var dueAsOf: String? = null,
)
