/*
 * Models a Gson-mapped pet update with the same JSON keys and nullability as Pet, minus
 * registration status and photo URL and plus a base64 photo. It has none of the terms or signature
 * fields that PetRegistration carries.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName
import org.threeten.bp.LocalDate

/**
 * houseTrained and therapyOrServiceAnimal bind the same JSON keys as Pet's isHouseTrained and
 * isTherapyOrServiceAnimal, so only the Kotlin names differ.
 */
data class PetUpdate (
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("birthday") val birthday: LocalDate?,
    @SerializedName("species") val species: String,
    @SerializedName("other_text") val otherText: String?,
    @SerializedName("breed") val breed: String?,
    @SerializedName("color") val color: String?,
    @SerializedName("weight") val weight: Int?,
    @SerializedName("license_number") val licenseNumber: String?,
    @SerializedName("city_of_license") val cityOfLicense: String?,

    @SerializedName("last_rabies_shot_at") val lastRabiesShotAt: LocalDate?,
    @SerializedName("has_emergency_medical_contact") val hasEmergencyMedicalContact: Boolean,

    @SerializedName("vet") val vet: String?,
    @SerializedName("vet_address") val vetAddress: String?,
    @SerializedName("vet_phone") val vetPhone: String?,

    @SerializedName("house_trained") val houseTrained: Boolean,
    @SerializedName("therapy_or_service_animal") val therapyOrServiceAnimal: Boolean,

    @SerializedName("photo_base64") val photoBase64: String?
)
