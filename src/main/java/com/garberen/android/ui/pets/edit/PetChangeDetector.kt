package com.garberen.android.ui.pets.edit

import com.garberen.android.model.Pet
import com.garberen.android.model.PetUpdate

// Missing optional text fields on the pet count as empty strings; any new photo counts as a change.
internal fun hasDifferences(petUpdate: PetUpdate, pet: Pet) = !(
    petUpdate.name == pet.name &&
        petUpdate.birthday == pet.birthday &&
        petUpdate.species == pet.species &&
        petUpdate.otherText  == (pet.otherText ?: "") &&
        petUpdate.breed  == (pet.breed ?: "") &&
        petUpdate.color  == (pet.color ?: "") &&
        petUpdate.weight  == pet.weight &&
        petUpdate.licenseNumber == (pet.licenseNumber ?: "") &&
        petUpdate.cityOfLicense == (pet.cityOfLicense ?: "") &&
        petUpdate.lastRabiesShotAt == pet.lastRabiesShotAt &&
        petUpdate.hasEmergencyMedicalContact == pet.hasEmergencyMedicalContact &&
        petUpdate.vet == (pet.vet ?: "") &&
        petUpdate.vetAddress == (pet.vetAddress ?: "") &&
        petUpdate.vetPhone == (pet.vetPhone ?: "") &&
        petUpdate.houseTrained == pet.isHouseTrained &&
        petUpdate.therapyOrServiceAnimal == pet.isTherapyOrServiceAnimal &&
        petUpdate.photoBase64 == null
    )
