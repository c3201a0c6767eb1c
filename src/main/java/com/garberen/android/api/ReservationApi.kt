/*
 * Declares a Retrofit service for reservable spaces, rentables and overnight bookings, together
 * with the Gson-mapped bodies it reads and writes. The two GETs are suspend functions that return
 * Response, so callers check the status inside a coroutine. The overnight POST returns a Call,
 * which the caller must execute or enqueue. All calls use the shared Api.retrofit() setup.
 */
package com.garberen.android.api

import com.google.gson.annotations.SerializedName
import com.garberen.android.model.Rentable
import com.garberen.android.model.ReservableSpace
import com.garberen.android.network.Api
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import java.util.Date

interface ReservationApi {

    @GET("reservable_spaces")
    suspend fun getReservableSpaces(): Response<ReservableSpacesResponse>

    @GET("rentables")
    suspend fun getRentables(): Response<RentablesResponse>

    /**
     * Unlike OvernightReservationBooking, this takes a list of dates instead of start and end
     * times, and it returns the unparsed body.
     */
    @POST("reservations/create_overnight")
    fun createOvernightReservation(@Body request: OvernightReservationRequest): Call<ResponseBody>

    companion object {
        // A new service instance is created on every access
        val instance: ReservationApi
            get() = Api.retrofit().create(ReservationApi::class.java)
    }

    data class ReservableSpacesResponse(
        @SerializedName("reservable_spaces")
        var reservableSpaces: List<ReservableSpace>
    )

    data class RentablesResponse(
        @SerializedName("rentables")
        var rentables: List<Rentable>
    )

    data class OvernightReservation(
        @SerializedName("reservable_space_id")
        val reservableSpaceId: String,
        @SerializedName("dates")
        val dates: List<Date>,
        @SerializedName("purchase_option_id")
        val purchaseOptionId: String?
    )

    /**
     * Nests the booking under "reservation" in the JSON body.
     */
    data class OvernightReservationRequest(
        @SerializedName("reservation")
        val overnightReservation: OvernightReservation
    )
}
