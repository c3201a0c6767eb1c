/*
 * Turns the repository's pet lookup and the delete and save requests into one stream of
 * EditPetViewState for the edit screen. A MediatorLiveData turns each Resource emission into
 * Loading, Loaded or Error. deletePet and updatePet first post an in-progress state, then run the
 * repository call in viewModelScope and post the outcome to the same stream. hasChanges compares a
 * form's PetUpdate against the most recently loaded pet.
 */
package com.garberen.android.ui.pets.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garberen.android.model.Pet
import com.garberen.android.model.PetUpdate
import com.garberen.android.ui.pets.PetsRepository
import com.garberen.android.ui.pets.Resource
import com.garberen.android.util.errorMessage
import kotlinx.coroutines.launch
import java.io.IOException

class EditPetViewModel(private val petId: String, private val petsRepository: PetsRepository) : ViewModel() {

    /**
     * The init block reads this lazy value, so the repository lookup starts when the view model is
     * built.
     */
    private val petResource: LiveData<Resource<Pet>> by lazy {
        petsRepository.getPetById(petId)
    }

    private val state = MediatorLiveData<EditPetViewState>()

    init {
        // MediatorLiveData only observes its sources while it has active observers itself. Pet
        // updates therefore reach the state only while the screen observes stateLiveData.
        state.addSource(petResource, PetStateObserver(state))
    }

    private class PetStateObserver(
        private val state: MediatorLiveData<EditPetViewState>
    ) : Observer<Resource<Pet>> {

        override fun onChanged(resource: Resource<Pet>) = onPetResource(resource)

        /**
         * SUCCESS must carry data; a null pet throws instead of publishing an empty Loaded state.
         */
        fun onPetResource(resource: Resource<Pet>) {
            when (resource.status) {
                Resource.Status.SUCCESS -> state.value = EditPetViewState.Loaded(
                    resource.data ?: throw IllegalArgumentException("Pet was null when resource was success")
                )
                Resource.Status.ERROR -> state.value = EditPetViewState.Error(resource.message)
                Resource.Status.LOADING -> state.value = EditPetViewState.Loading
            }
        }
    }

    val stateLiveData: LiveData<EditPetViewState>
        get() = state

    fun deletePet() {
        // postValue can be called from any thread. Several posts made before the main thread runs
        // can merge, so only the last value reaches observers.
        state.postValue(EditPetViewState.Deleting)

        viewModelScope.launch {
            try {
                val response = petsRepository.deletePet(petId)
                when {
                    response.isSuccessful -> state.postValue(EditPetViewState.Deleted)
                    else -> state.postValue(EditPetViewState.DeletingError(response.errorMessage()))
                }

            } catch (e: IOException) {
                // A network IOException becomes an error with no message. Other exceptions are not
                // caught here.
                state.postValue(EditPetViewState.DeletingError(null))
            }
        }
    }

    /**
     * Returns true only when the pet has loaded with SUCCESS and the form differs from it. Before
     * the first emission, and while loading or failed, it returns false. For example, during
     * LOADING, leaving the screen finds no changes.
     */
    fun hasChanges(petUpdate: PetUpdate) = petResource.value?.run {
        when (status) {
            Resource.Status.SUCCESS -> data?.let {
                hasDifferences(petUpdate, it)
            } ?: throw IllegalArgumentException("Pet was null when resource was success")
            Resource.Status.ERROR -> false
            Resource.Status.LOADING -> false
        }
    } ?: false

    fun updatePet(petUpdate: PetUpdate) {
        // Observers see Submitting before the request starts. They then see Submitted or
        // SubmittingError, built from the response's error text or null after an IOException.
        state.postValue(EditPetViewState.Submitting)

        viewModelScope.launch {
            try {
                val response = petsRepository.submitPet(petId, petUpdate)
                if (response.isSuccessful) {
                    state.postValue(EditPetViewState.Submitted)
                } else {
                    state.postValue(EditPetViewState.SubmittingError(response.errorMessage()))
                }
            } catch (e: IOException) {
                state.postValue(EditPetViewState.SubmittingError(null))
            }
        }
    }
}
