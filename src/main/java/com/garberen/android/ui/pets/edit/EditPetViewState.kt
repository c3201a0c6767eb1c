/*
 * Covers every state of the edit screen. Loading, Loaded and Error come from the pet lookup. The
 * submitting and deleting states come from saving and removing. Their messages are null after a
 * network IOException.
 */
package com.garberen.android.ui.pets.edit

import com.garberen.android.model.Pet

sealed class EditPetViewState {
    object Loading : EditPetViewState()
    data class Loaded(val pet: Pet) : EditPetViewState()
    object Submitting : EditPetViewState()
    object Submitted : EditPetViewState()
    data class SubmittingError(val message: String?) : EditPetViewState()
    object Deleting : EditPetViewState()
    data class DeletingError(val message: String?) : EditPetViewState()
    object Deleted : EditPetViewState()
    data class Error(val message: String?) : EditPetViewState()
}
