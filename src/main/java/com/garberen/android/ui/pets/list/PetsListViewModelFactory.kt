/*
 * Lets the fragment build a PetsListViewModel around a repository taken from the activity-scoped
 * PetsViewModel, because the view model has no no-argument constructor.
 */
package com.garberen.android.ui.pets.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garberen.android.ui.pets.PetsRepository

class PetsListViewModelFactory(private val petsRepository: PetsRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PetsListViewModel(petsRepository) as T
    }
}
