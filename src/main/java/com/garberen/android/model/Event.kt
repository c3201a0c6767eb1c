/*
 * Holds one event that Gson maps from JSON, with its display strings, start and end dates, guest
 * and purchase options, and RSVP and waiver flags. Unlike Deal, it is not Parcelable, and its only
 * logic is the derived isPaymentGated flag.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName

import java.util.Date

data class Event(
  @SerializedName("id") val id: String,
  @SerializedName("name") val name: String,
  @SerializedName("location") val location: String,
  @SerializedName("time_display") val timeDisplay: String,
  @SerializedName("featured_display") val featuredDisplay: String?,
  @SerializedName("image_url") val imageUrl: String,
  @SerializedName("reserved") val reserved: Boolean,
  @SerializedName("description") val description: String,
  @SerializedName("contact_description") val contactDescription: String?,
  @SerializedName("rsvp_required") val rsvpRequired: Boolean,
  @SerializedName("starts_at") val startsAt: Date,
  @SerializedName("ends_at") val endsAt: Date,
  @SerializedName("max_guests") val maxGuests: Int?,
  @SerializedName("guest_options") val guestOptions: List<GuestOption>?,
  @SerializedName("spots_left") val spotsLeft: String?,
  @SerializedName("instructor") val instructor: String?,
  @SerializedName("detail_time_display_date") val detailTimeDisplayDate: String,
  @SerializedName("detail_time_display_time") val detailTimeDisplayTime: String,
  @SerializedName("mindbody_client_only") val mindbodyClientOnly: Boolean,
  @SerializedName("payment_required") val paymentRequired: Boolean,
  @SerializedName("purchase_options") val purchaseOptions: List<PurchaseOption>,
  @SerializedName("payment_method") val paymentMethod: String?,
  @SerializedName("cannot_purchase_url") val cannotPurchaseUrl: String?,
  @SerializedName("options_display_text") val optionsDisplayText: String?,
  @SerializedName("popup_waiver") val popup_waiver: Boolean?,
  @SerializedName("waiver_text") val waiver_text: String?,
  @SerializedName("disable_rsvps") val disableRsvps: Boolean?
) {
  // True only if mindbodyClientOnly is set and at least one of two holds: cannotPurchaseUrl is
  // neither null nor empty, or paymentRequired is true. For example, mindbodyClientOnly true,
  // cannotPurchaseUrl null and paymentRequired false gives false, and turning paymentRequired to
  // true gives true.
  val isPaymentGated: Boolean get() = mindbodyClientOnly && (!cannotPurchaseUrl.isNullOrEmpty() || paymentRequired)
}
