/*
 * Fills one pet row from a Pet and wires its edit icon to a callback that receives the pet's id.
 * The adapter calls bind each time a recycled row is given a new position. Every view is looked up
 * and set on each bind, so no state from the row's previous pet is left behind. The birthday text
 * and its icon are shown or hidden together, and both are hidden when the pet has no birthday.
 */
package com.garberen.android.ui.pets.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.pennrosemanagementcontainer.R
import com.garberen.android.model.Pet
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.loadImageUrl
import org.threeten.bp.format.DateTimeFormatter

class PetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        pet: Pet,
        onPetEditClick: (String) -> Unit
    ) {
        itemView.findViewById<TextView>(R.id.petsListItemName).text = pet.name

        // With no birthday the text becomes empty, and the view is also set to GONE below, so the
        // row collapses instead of keeping a blank line.
        val birthdayString = pet.birthday?.format(DATE_FORMATTER) ?: ""
        itemView.findViewById<TextView>(R.id.petsListItemBirthday).apply {
            text = birthdayString
            visibility = if (pet.birthday == null) View.GONE else View.VISIBLE
        }

        itemView.findViewById<ImageView>(R.id.petsListItemBirthdayIcon).apply {
            visibility = if (pet.birthday == null) View.GONE else View.VISIBLE
        }

        itemView.findViewById<TextView>(R.id.petsListItemRegistrationStatus).text = pet.registrationStatus

        itemView.findViewById<ImageView>(R.id.petsListItemPhoto).let { imageView ->
            imageView.loadImageUrl(pet.photoUrl)
        }

        itemView.findViewById<ImageView>(R.id.petsListItemEdit).apply {
            // A new listener replaces the previous one on every bind, so a recycled row reports
            // the id of the pet it is showing now.
            setOnClickListener(PetEditClickListener(onPetEditClick, pet))
        }
    }

    /**
     * Captures the callback and the pet for one bind. Only the id is forwarded, so the receiver
     * never gets the Pet object.
     */
    private class PetEditClickListener(
        private val onPetEditClick: (String) -> Unit,
        private val pet: Pet
    ) : DebouncedClickListener(500L) {
        override fun onDebouncedClick(v: View) {
            onPetEditClick(pet.id)
        }
    }

    companion object {
        /**
         * Formats month and day without zero padding, separated by slashes, and is shared by all
         * rows.
         */
        private val DATE_FORMATTER = DateTimeFormatter.ofPattern("M/d/y")
    }
}
