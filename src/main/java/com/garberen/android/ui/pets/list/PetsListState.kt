/*
 * Models the three things the list screen can show: loading, a loaded list of pets, or an error
 * whose message may be null.
 */
package com.garberen.android.ui.pets.list

import com.garberen.android.model.Pet

sealed class PetsListState {
    object Loading : PetsListState()
    data class Loaded(val pets: List<Pet>) : PetsListState()
    data class Error(val errorMessage: String?) : PetsListState()
}
