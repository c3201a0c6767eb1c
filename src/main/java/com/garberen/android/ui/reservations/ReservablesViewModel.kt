/*
 * Fetches reservable spaces and, unless the current user's residency status is "future", rentables
 * from ReservationApi, and publishes both together as one Reservables value through LiveData. The
 * fetch runs in a coroutine on the main dispatcher under viewModelJob, which onCleared cancels.
 * isLoading is set true before the request starts and is reset in a finally block. API errors post
 * their message to errorEvent, and an IOException posts null.
 */
package com.garberen.android.ui.reservations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.Application
import com.garberen.android.api.ReservationApi
import com.garberen.android.model.Rentable
import com.garberen.android.model.ReservableSpace
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.errorMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.coroutines.CoroutineContext

class ReservablesViewModel : ViewModel(), CoroutineScope {
    /**
     * The context is rebuilt on each access, but it always combines the same viewModelJob, so
     * every launch is cancelled together with the view model.
     */
    override val coroutineContext: CoroutineContext
        get() = viewModelJob + Dispatchers.Main

    private val viewModelJob = Job()
    private val apiClient by lazy { ReservationApi.instance }

    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }

    val isLoading = MutableLiveData<Boolean>().apply { value = false }
    val errorEvent = SingleLiveEvent<String?>()

    private val reservablesLiveData = MutableLiveData<Reservables>()

    fun getReservables(): LiveData<Reservables> {
        // A fetch starts only while no value is stored, and the value is posted asynchronously, so
        // a second call made before the first result lands starts another fetch.
        if (reservablesLiveData.value == null) {
            isLoading.value = true

            launch {
                try {
                    val reservableSpacesResponse = apiClient.getReservableSpaces()
                    val reservableSpacesResult = reservableSpacesResponse.body()
                    val reservableSpaces: List<ReservableSpace>
                    // A failed spaces call does not stop the flow: rentables are still requested
                    // and partial data is published.
                    if (reservableSpacesResponse.isSuccessful && reservableSpacesResult is ReservationApi.ReservableSpacesResponse) {
                        reservableSpaces = reservableSpacesResult.reservableSpaces
                    } else {
                        errorEvent.postValue(reservableSpacesResponse.errorMessage())
                        reservableSpaces = emptyList()
                    }

                    // Residents who have not moved in yet are not offered rentables
                    var rentables: List<Rentable> = emptyList()
                    val currentUser = Application.getInstance().currentUser
                    if (currentUser.residencyStatus != "future") {
                        val rentablesResponse = apiClient.getRentables()
                        val rentablesResult = rentablesResponse.body()
                        if (rentablesResponse.isSuccessful && rentablesResult is ReservationApi.RentablesResponse) {
                            rentables = rentablesResult.rentables
                        } else {
                            errorEvent.postValue(rentablesResponse.errorMessage())
                        }
                    }

                    // This runs even when both calls failed, for example as
                    // Reservables(emptyList(), emptyList()).
                    reservablesLiveData.postValue(Reservables(reservableSpaces, rentables))
                } catch (ioException: IOException) {
                    // A null message marks a network failure and leaves the wording to the
                    // observer.
                    errorEvent.postValue(null)
                } finally {
                    isLoading.postValue(false)
                }
            }
        }

        return reservablesLiveData
    }
}
