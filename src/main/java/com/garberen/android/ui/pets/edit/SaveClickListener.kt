/*
 * On click, reads the form through fragment.getPetData() and sends it to updatePet. The save runs
 * without checking hasChanges first.
 */
package com.garberen.android.ui.pets.edit

import android.view.View
import com.garberen.android.util.DebouncedClickListener

class SaveClickListener(
    clickIntervalMillis: Long,
    minIntervalMillis: Long,
    private val fragment: EditPetFragment,
    private val viewModel: EditPetViewModel
) : DebouncedClickListener(minIntervalMillis) {

    override fun onDebouncedClick(v: View) {
        viewModel.updatePet(fragment.getPetData())
    }
}
