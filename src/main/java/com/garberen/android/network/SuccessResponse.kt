/*
 * Models a JSON reply that carries only a boolean success flag.
 */
package com.garberen.android.network

import com.google.gson.annotations.SerializedName

data class SuccessResponse(
    @SerializedName("success")
    var success: Boolean,
)
