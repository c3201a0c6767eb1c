/*
 * Builds the navigation actions that leave the pets list. The edit action carries the pet id as an
 * argument, while the register action has no arguments.
 */
package com.garberen.android.ui.pets.list

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garberen.pennrosemanagementcontainer.R

/**
 * The private constructor means the companion factories are the only way to get these directions.
 */
class PetsListFragmentDirections private constructor() {
  companion object {
    fun toEditPet(
    petId: String
    ): NavDirections = ActionPetsListFragmentToEditPetFragment(petId)

    /**
     * Carries only the action id, so the register screen receives an empty argument set.
     */
    fun toRegisterPet(): NavDirections = ActionOnlyNavDirections(R.id.action_petsListFragment_to_registerPetFragment)
  }

  private data class ActionPetsListFragmentToEditPetFragment(
    val petId: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_petsListFragment_to_editPetFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The edit destination reads the id under this key.
      result.putString("petId", this.petId)
      return result
    }
  }
}
