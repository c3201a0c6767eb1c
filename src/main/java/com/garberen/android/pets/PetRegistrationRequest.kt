/*
 * Wraps a PetRegistration so that Gson sends it under a top-level "pet" key.
 */
package com.garberen.android.pets

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.PetRegistration

data class PetRegistrationRequest(
    @SerializedName("pet")
    val petRegistration: PetRegistration
)
