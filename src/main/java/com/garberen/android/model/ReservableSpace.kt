/*
 * Gson-mapped reservable space: its booking hours, overnight limits, payment options and Mindbody
 * flags. It is Serializable so it can be passed whole, and its single method derives whether a
 * Mindbody purchase is required.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ReservableSpace(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("start_hour") var startHour: Int = 0,
    @SerializedName("end_hour") var endHour: Int = 0,
    @SerializedName("max_reservation_time") var maxReservationTime: Double? = null,
    @SerializedName("disallow_resident_reservations") var disallowResidentReservations: Boolean = false,
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("overnight_space") var overnightSpace: Boolean = false,
    @SerializedName("max_nights") var maxNights: Int = 0,
    @SerializedName("virtual") var virtual: Boolean = false,
    @SerializedName("checkin_hour") var checkinHour: String? = null,
    @SerializedName("checkout_hour") var checkoutHour: String? = null,
    @SerializedName("photo_url") var photoUrl: String? = null,
    @SerializedName("mindbody_client_only") var mindbodyClientOnly: Boolean = false,
    @SerializedName("payment_required") var paymentRequired: Boolean = false,
    @SerializedName("purchase_options") var purchaseOptions: List<PurchaseOption>? = null,
    @SerializedName("payment_method") var paymentMethod: String? = null,
    @SerializedName("cannot_purchase_url") var cannotPurchaseUrl: String? = null,
    @SerializedName("premovein_reservations_allowed") var preMoveInReservationsAllowed: Boolean = false,
) : Serializable {

    /**
     * True only for Mindbody-client-only spaces that also have a non-empty cannotPurchaseUrl or
     * need payment. For example, the flags true, "" and false give false, and a non-empty URL
     * makes it true.
     */
    fun getIsMindbodyPurchaseRequired(): Boolean {
        return mindbodyClientOnly && (cannotPurchaseUrl.isNullOrEmpty().not() || paymentRequired)
    }
}
