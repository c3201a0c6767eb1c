/*
 * Holds the pending pet registration between the form and signature screens and uploads it once it
 * is signed, reporting progress through state. The form stores a registration first. Then sign
 * attaches the Base64 signature, posts Submitting and calls the pet API in viewModelScope, ending
 * in Success or SubmitFailure.
 */
package com.garberen.android.ui.pets.register

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garberen.android.pets.PetApi
import com.garberen.android.pets.addPet
import com.garberen.android.model.PetRegistration
import com.garberen.android.util.errorMessage
import com.garberen.android.util.bitmapToBase64
import kotlinx.coroutines.launch
import java.io.IOException

class RegisterPetViewModel : ViewModel() {

    private var petRegistration: PetRegistration? = null

    private val apiService: PetApi by lazy { PetApi.instance }

    /**
     * The state starts as Idle, so observers have a value before any submit.
     */
    private val mutableState = MutableLiveData<RegisterPetState>().apply { this.value = RegisterPetState.Idle }
    val state: LiveData<RegisterPetState> get() = mutableState

    fun reset() {
        // postValue is applied later on the main thread, while petRegistration is cleared at once.
        mutableState.postValue(RegisterPetState.Idle)
        petRegistration = null
    }

    fun updatePetRegistration(petRegistration: PetRegistration) {
        this.petRegistration = petRegistration
    }

    fun sign(signatureBitmap: Bitmap) {
        // This is set synchronously with setValue, so sign has to be called on the main thread.
        mutableState.value = RegisterPetState.Submitting

        viewModelScope.launch {
            val base64 = bitmapToBase64(signatureBitmap)
            // Nothing is submitted while no registration has been set
            val updatedPet = petRegistration?.copy(signatureBase64 = base64)
                ?: return@launch mutableState.postValue(RegisterPetState.SubmitFailure(null))
            try {
                val response = apiService.addPet(updatedPet)

                // A response that is not successful becomes a failure carrying the message from
                // errorMessage(), while an IOException gives a failure with no message.
                if (response.isSuccessful) {
                    mutableState.postValue(RegisterPetState.Success)

                } else {
                    mutableState.postValue(RegisterPetState.SubmitFailure(response.errorMessage()))
                }

            } catch (e: IOException) {
                mutableState.postValue(RegisterPetState.SubmitFailure(null))
            }
        }
    }

}
