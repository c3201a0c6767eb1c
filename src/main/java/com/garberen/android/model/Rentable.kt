/*
 * Gson-mapped item that can be rented, with remaining and total counts defaulting to 0, plus name,
 * description and instructions.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Rentable(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("remaining") var remaining: Int = 0,
    @SerializedName("total") var total: Int = 0,
    @SerializedName("description") var description: String? = null,
    @SerializedName("instructions") var instructions: String? = null,
) : Serializable
