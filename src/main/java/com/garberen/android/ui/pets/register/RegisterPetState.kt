/*
 * Lists the phases of a pet registration submission; a failure carries an optional error message.
 */
package com.garberen.android.ui.pets.register

sealed class RegisterPetState {

    object Idle : RegisterPetState()

    data class SubmitFailure(val errorMessage: String?) : RegisterPetState()

    object Submitting : RegisterPetState()

    object Success : RegisterPetState()

}
