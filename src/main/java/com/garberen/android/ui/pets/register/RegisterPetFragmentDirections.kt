/*
 * Supplies the navigation actions out of the pet registration screen, either forward to signature
 * capture or back to the pets list.
 */
package com.garberen.android.ui.pets.register

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garberen.pennrosemanagementcontainer.R

class RegisterPetFragmentDirections {
    companion object {
        fun toSignatureAction(): NavDirections {
            // No arguments are passed, so the registration reaches the signature screen through
            // the view model.
            return ActionOnlyNavDirections(R.id.action_registerPetFragment_to_registerPetSignatureFragment)
        }

        fun backAction(): NavDirections = ActionOnlyNavDirections(R.id.action_registerPetFragment_to_petsListFragment)
    }
}
