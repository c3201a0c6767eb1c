/*
 * Declares Retrofit calls that load an event calendar by id and create or remove an RSVP for an
 * event, along with the model for the calendar reply. api() builds the interface from the shared
 * Retrofit instance. Each call returns an unexecuted Call that the caller must enqueue or execute.
 */
package com.garberen.android.network.events

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.EventCalendar
import com.garberen.android.network.Api
import com.garberen.android.network.SuccessResponse
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface EventCalendarApi {
    @GET("event_calendars/{id}")
    fun getEventCalendar(
        @Path("id") id: String
    ): Call<EventCalendarResponse>

    /**
     * Sent as a form body; Retrofit skips a field whose value is null, so either option id may be
     * omitted.
     */
    @FormUrlEncoded
    @POST("events/{id}/create_rsvp")
    fun createRsvp(
        @Path("id") id: String,
        @Field("guest_option_id") guestOptionId: String?,
        @Field("purchase_option_id") purchaseOptionId: String?,
    ): Call<SuccessResponse>

    @DELETE("events/{id}/destroy_rsvp")
    fun destroyRsvp(
        @Path("id") id: String
    ): Call<SuccessResponse>

    data class EventCalendarResponse(
        @SerializedName("success")
        var success: Boolean,

        @SerializedName("event_calendar")
        var eventCalendar: EventCalendar?
    )

    companion object {
        fun api(): EventCalendarApi {
            return Api.retrofit().create(EventCalendarApi::class.java)
        }
    }
}
