/*
 * Handles a click on the remove control by showing a confirmation dialog. Only the positive button
 * deletes the pet, and cancel just closes the dialog. The outcome arrives through the view model's
 * state stream.
 */
package com.garberen.android.ui.pets.edit

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.util.DebouncedClickListener
import com.garberen.pennrosemanagementcontainer.R

/**
 * minIntervalMillis is passed to the DebouncedClickListener constructor, and onDebouncedClick is
 * overridden from it.
 */
class RemoveClickListener(
    clickIntervalMillis: Long,
    minIntervalMillis: Long,
    private val fragment: EditPetFragment,
    private val viewModel: EditPetViewModel
) : DebouncedClickListener(minIntervalMillis) {

    override fun onDebouncedClick(v: View) {
        MaterialDialog(fragment.requireContext()).apply {
            message(R.string.edit_pet_dialog_content_confirm_remove)
            positiveButton(R.string.remove) {
                viewModel.deletePet()
            }
            negativeButton(R.string.cancel)
        }.show()
    }
}
