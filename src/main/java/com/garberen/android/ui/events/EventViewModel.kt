/*
 * Holds event calendar data and reservation state for screens that share one activity-scoped
 * instance, loading through EventCalendarApi with asynchronous Retrofit callbacks. loadCalendar
 * fetches only when the cached calendar has a different id, and each call returns a new
 * MediatorLiveData that emits again when the calendar or the reservation map changes. reserveEvent
 * and cancelReservation record per-event overrides keyed by event id, and getEventById lays those
 * overrides over the server's value. Failures are posted as one-shot events, with null when the
 * request got no HTTP response.
 */
package com.garberen.android.ui.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.garberen.android.model.Event
import com.garberen.android.model.EventCalendar
import com.garberen.android.model.GuestOption
import com.garberen.android.model.PurchaseOption
import com.garberen.android.network.SuccessResponse
import com.garberen.android.network.events.EventCalendarApi
import com.garberen.android.network.events.EventCalendarApi.EventCalendarResponse
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.errorMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventViewModel : ViewModel() {

    /**
     * Built on first use, so no API client exists until the first request.
     */
    private val eventApi: EventCalendarApi by lazy { EventCalendarApi.api() }

    /**
     * Carries calendar load and cancellation failures; reserve failures go to reserveErrorMessage
     * instead.
     */
    val errorMessage: SingleLiveEvent<String?> = SingleLiveEvent()
    val reserveErrorMessage: SingleLiveEvent<String?> = SingleLiveEvent()
    val reserveSuccess: SingleLiveEvent<Any> = SingleLiveEvent()
    val reservationUpdated: SingleLiveEvent<Any> = SingleLiveEvent()

    private val loading: MutableLiveData<Boolean> = MutableLiveData()
    private val calendar: MutableLiveData<EventCalendar?> = MutableLiveData()
    /**
     * Local overrides of each event's reserved flag, set only after a successful reserve or
     * cancel; getEventById prefers these over the server's value.
     */
    private val reservedByEvent: MutableLiveData<Map<String, Boolean>> = MutableLiveData()

    val isLoading: LiveData<Boolean>
        get() = loading

    /**
     * Seeds both values so observers never see null before the first request.
     */
    init {
        loading.value = false
        reservedByEvent.value = mapOf()
    }

    fun reserveEvent(event: Event, guestOption: GuestOption? = null, purchaseOption: PurchaseOption? = null) {
        eventApi.createRsvp(event.id, guestOption?.id, purchaseOption?.id).enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    // Adding maps makes a new map in which the same key is replaced, e.g.
                    // {a=false} + {a=true} gives {a=true}; assigning it also makes every mediator
                    // from loadCalendar emit again.
                    val reservations = (reservedByEvent.value ?: mapOf()) + mapOf(event.id to true)
                    reservedByEvent.value = reservations
                    reserveSuccess.setValue(Unit)
                    reservationUpdated.setValue(Unit)
                } else {
                    reserveErrorMessage.setValue(response.errorMessage())
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                reserveErrorMessage.setValue(null)
            }
        })
    }

    fun cancelReservation(event: Event) {
        eventApi.destroyRsvp(event.id).enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    // Storing false keeps the cancellation visible even though the cached calendar
                    // may still mark the event reserved.
                    val reservations = (reservedByEvent.value ?: mapOf()) + mapOf(event.id to false)
                    reservedByEvent.value = reservations
                } else {
                    errorMessage.setValue(response.errorMessage())
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                errorMessage.setValue(null)
            }
        })
    }

    /**
     * Emits null until the calendar loads or if no event has that id. It recomputes on every
     * mediator emission, so an event with reserved=false and an override of id to true is emitted
     * as a copy with reserved=true.
     */
    fun getEventById(eventId: String, eventCalendarId: String): LiveData<Event> {
        return Transformations.map(loadCalendar(eventCalendarId)) { calendar ->
            val event = calendar?.events?.firstOrNull { it.id == eventId }
            if (event != null) {
                event.copy(reserved = reservedByEvent.value?.get(event.id) ?: event.reserved)
            } else {
                null
            }
        }
    }

    fun loadCalendar(eventCalendarId: String): LiveData<EventCalendar?> {
        // Also true when no calendar is cached yet; a matching cached id skips the network
        // entirely.
        if (calendar.value?.id != eventCalendarId) {
            loading.value = true

            eventApi.getEventCalendar(eventCalendarId).enqueue(object : Callback<EventCalendarResponse> {
                override fun onResponse(call: Call<EventCalendarResponse>, response: Response<EventCalendarResponse>) {
                    // Cleared first so the spinner stops on both the success path and the error
                    // path.
                    loading.value = false
                    val eventCalendar = response.body()?.eventCalendar
                    // A success status with no calendar in the body is reported as an error.
                    if (response.isSuccessful && eventCalendar != null) {
                        calendar.value = eventCalendar
                    } else {
                        errorMessage.setValue(response.errorMessage())
                    }
                }

                override fun onFailure(call: Call<EventCalendarResponse>, t: Throwable) {
                    loading.value = false
                    errorMessage.setValue(null)
                }
            })
        }

        // A reservation change emits the same calendar again, so mapped results such as
        // getEventById run again with the new overrides.
        return MediatorLiveData<EventCalendar?>().apply {
            addSource(calendar) {
                value = it
            }
            addSource(reservedByEvent) {
                value = calendar.value
            }
        }
    }
}
