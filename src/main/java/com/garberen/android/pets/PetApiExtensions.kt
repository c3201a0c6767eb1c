/*
 * Lets callers pass the PetRegistration and PetUpdate models directly, by wrapping each one under
 * "pet" before calling PetApi.
 */
package com.garberen.android.pets

import com.garberen.android.model.PetRegistration
import com.garberen.android.model.PetUpdate

suspend fun PetApi.addPet(petRegistration: PetRegistration)
            = createPet(PetRegistrationRequest(petRegistration))
suspend fun PetApi.updatePetById(id: String, petUpdate: PetUpdate)
            = updatePet(id, PetUpdateRequest(petUpdate))
