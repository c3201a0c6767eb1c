/*
 * Feeds a list of Pet objects into pet rows and sends edit taps on to the fragment's callback.
 * ListAdapter diffs each submitted list on a background thread with PetDiffCallback. It then posts
 * only the changed rows, and onBindViewHolder rebinds those rows.
 */
package com.garberen.android.ui.pets.list

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.garberen.android.model.Pet
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R

class PetsAdapter(
    private val onPetEditClick: (String) -> Unit
) : ListAdapter<Pet, PetViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: PetViewHolder, position: Int) {
        val pet = getItem(position)
        // getItem reads from the most recently committed list, so the position always matches that
        // list.
        holder.bind(pet, onPetEditClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PetViewHolder {
        val view = parent.inflate(R.layout.pets_list_item)
        return PetViewHolder(
            view
        )
    }

    companion object {
        /**
         * The callback has no state, so one instance serves every adapter.
         */
        private val DIFF_CALLBACK = PetDiffCallback()
    }

    private class PetDiffCallback : DiffUtil.ItemCallback<Pet>() {
        /**
         * Identity is the id alone, so a pet whose name changes is treated as the same row, which
         * is then updated rather than removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: Pet, newItem: Pet): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Rows are rebound only when the Pet objects differ by equals.
         */
        override fun areContentsTheSame(oldItem: Pet, newItem: Pet): Boolean {
            // NOTE: if you use equals, your object must properly override Object#equals()
            // Incorrectly returning false here will result in too many animations.
            return oldItem == newItem
        }
    }
}
