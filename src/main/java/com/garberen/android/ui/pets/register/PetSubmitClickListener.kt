/*
 * Handles taps on the pet form's submit control, with repeats filtered by DebouncedClickListener:
 * when the form is valid, its registration goes to the view model and navigation moves to signing.
 */
package com.garberen.android.ui.pets.register

import android.view.View
import androidx.navigation.fragment.findNavController
import com.garberen.android.util.DebouncedClickListener

class PetSubmitClickListener(
    lastClickTime: Long,
    debounceTime: Long,
    private val fragment: RegisterPetFragment,
    private val viewModel: RegisterPetViewModel
) : DebouncedClickListener(debounceTime) {

    override fun onDebouncedClick(v: View) {
        if (fragment.isFormValid(true)) {
            // This must be stored before navigating, because sign later copies whatever
            // registration the view model holds.
            viewModel.updatePetRegistration(fragment.buildPetRegistration())
            fragment.findNavController().navigate(RegisterPetFragmentDirections.toSignatureAction())
        }
    }
}
