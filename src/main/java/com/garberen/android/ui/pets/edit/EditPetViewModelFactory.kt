/*
 * Creates EditPetViewModel with the petId and repository passed in at construction. The requested
 * modelClass is not used to choose what is built.
 */
package com.garberen.android.ui.pets.edit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garberen.android.ui.pets.PetsRepository

class EditPetViewModelFactory(
    private val petId: String,
    private val petsRepository: PetsRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return EditPetViewModel(petId, petsRepository) as T
    }
}
