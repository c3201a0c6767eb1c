/*
 * Loads the pet list from PetApi into one shared LiveData of Resource, and getPetById derives
 * single-pet views from it. Delete and update are suspend passthroughs that leave the cached list
 * untouched. getPets starts a fresh load on each call and returns the same LiveData, so every
 * mapping sees each new state.
 */
package com.garberen.android.ui.pets

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.garberen.android.model.Pet
import com.garberen.android.model.PetUpdate
import com.garberen.android.network.SuccessResponse
import com.garberen.android.pets.PetApi
import com.garberen.android.pets.updatePetById
import com.garberen.android.util.errorMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PetsRepository(private val petsApi : PetApi) {

    /**
     * Shared by getPets and every getPetById mapping; it has no value, so mappings emit nothing,
     * until a load starts.
     */
    private val petList = MutableLiveData<Resource<List<Pet>>>()

    fun getPetById(petId: String): LiveData<Resource<Pet>> {
        return Transformations.map(petList) { petList ->
            when (petList.status) {
                Resource.Status.SUCCESS -> {
                    val pet = petList.data?.firstOrNull { it.id == petId }
                    // A loaded list lacking this id gives an error with a null message, not a
                    // loading state.
                    if (pet != null) Resource.success(pet) else Resource.error(null)
                }
                Resource.Status.ERROR -> Resource.error(petList.message)
                // Cached data is dropped here, so single-pet observers see null data while
                // reloading.
                Resource.Status.LOADING -> Resource.loading(null)
            }
        }
    }

    fun getPets(): LiveData<Resource<List<Pet>>> {
        loadPets()
        return petList
    }

    private fun loadPets() {
        // setValue requires the main thread; the previous list stays as data so observers keep it
        // during the reload.
        petList.value = Resource.loading(petList.value?.data)
        petsApi.listPets().enqueue(object : Callback<List<Pet>> {
            override fun onFailure(call: Call<List<Pet>>, t: Throwable) {
                // A network failure discards the cached list and carries no message.
                petList.value = Resource.error(null)
            }
            override fun onResponse(call: Call<List<Pet>>, response: Response<List<Pet>>) {
                val pets = response.body()
                // A successful response with a null body counts as an error, not an empty list.
                if (response.isSuccessful && pets != null) {
                    petList.value = Resource.success(pets)
                } else {
                    val errorMessage = response.errorMessage()
                    petList.value = Resource.error(errorMessage)
                }
            }
        })
    }

    /**
     * petList is not reloaded here, so the list changes only after getPets runs again.
     */
    suspend fun deletePet(petId: String): Response<Unit> {
        return petsApi.deletePet(petId)
    }

    suspend fun submitPet(petId: String, pet: PetUpdate): Response<SuccessResponse> {
        return petsApi.updatePetById(petId, pet)
    }
}
