/*
 * Wraps a PetUpdate so that it is sent under a "pet" key.
 */
package com.garberen.android.pets

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.PetUpdate

data class PetUpdateRequest(
    @SerializedName("pet")
    val petUpdate: PetUpdate
)
