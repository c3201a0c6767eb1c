/*
 * Turns the repository's Resource stream of pets into PetsListState values for the fragment.
 * Transformations.map applies PetsStateMapper to each Resource that the repository's LiveData
 * emits.
 */
package com.garberen.android.ui.pets.list

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.garberen.android.model.Pet
import com.garberen.android.ui.pets.PetsRepository
import com.garberen.android.ui.pets.Resource

class PetsListViewModel(private val petsRepository: PetsRepository) : ViewModel() {

    /**
     * Each read of this property calls getPets and builds a new mapped LiveData, so the fragment
     * reads it once and observes the result.
     */
    val petsState: LiveData<PetsListState>
        get() = Transformations.map(petsRepository.getPets(), PetsStateMapper)

    private object PetsStateMapper : Function<Resource<List<Pet>>, PetsListState> {
        override fun apply(resource: Resource<List<Pet>>?): PetsListState? {
            return when (resource!!.status) {
                Resource.Status.LOADING -> PetsListState.Loading
                Resource.Status.SUCCESS -> {
                    // A SUCCESS Resource must carry data. If it does not, requireNotNull throws
                    // IllegalArgumentException with this message.
                    val pets = requireNotNull(resource.data) { "Pets was null when the resource returned success" }
                    PetsListState.Loaded(pets)
                }
                // The message is passed on unchanged, null included, to the fragment's snackbar.
                Resource.Status.ERROR -> PetsListState.Error(resource.message)
            }
        }
    }

}
