/*
 * Holds one PetsRepository per ViewModel, so its LiveData survives configuration changes.
 */
package com.garberen.android.ui.pets

import androidx.lifecycle.ViewModel
import com.garberen.android.pets.PetApi

class PetsViewModel : ViewModel() {
    val repository = PetsRepository(PetApi.instance)
}
