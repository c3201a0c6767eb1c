/*
 * Immutable pet record with data-class equality and copy; only name, species and the three Boolean
 * flags are required, every other field may be null.
 */
package com.garberen.android.ui.pets

import org.threeten.bp.LocalDate

/**
 * Weight is an Int, so fractional values cannot be held.
 */
data class PetFormPet(
    val name: String,
    val birthday: LocalDate?,
    val species: String,
    val otherText: String?,
    val breed: String?,
    val color: String?,
    val weight: Int?,
    val licenseNumber: String?,
    val cityOfLicense: String?,
    val lastRabiesShotAt: LocalDate?,
    val hasEmergencyMedicalContact: Boolean,
    val vet: String?,
    val vetAddress: String?,
    val vetPhone: String?,
    val houseTrained: Boolean,
    val therapyOrServiceAnimal: Boolean
)
