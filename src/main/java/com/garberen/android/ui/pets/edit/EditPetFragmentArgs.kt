/*
 * Rebuilds the edit screen's navigation arguments from a Bundle. The Bundle must hold a non-null
 * petId string, and any other case throws IllegalArgumentException.
 */
package com.garberen.android.ui.pets.edit

import android.os.Bundle
import androidx.navigation.NavArgs

data class EditPetFragmentArgs(
    val petId: String
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditPetFragmentArgs = EditPetFragmentArgs(
            bundle.run {
                classLoader = EditPetFragmentArgs::class.java.classLoader
                // A missing key and a key stored with a null value fail with different messages,
                // so the two cases can be told apart.
                if (!containsKey("petId")) throw IllegalArgumentException("Required argument \"petId\" is missing and does not have an android:defaultValue")
                getString("petId") ?: throw IllegalArgumentException("Argument \"petId\" is marked as non-null but was passed a null value.")
            }
        )
    }
}
