/*
 * Maps a raw push type string to a NotificationType; null or unrecognized strings yield UNKNOWN.
 */
package com.garberen.android.push

enum class NotificationType {
    NEW_LEASE_RENEWAL_OFFER,
    UNKNOWN;

    companion object {
        fun fromValue(value: String?): NotificationType {
            return when (value) {
                "new_lease_renewal_offer" -> NEW_LEASE_RENEWAL_OFFER
                else -> UNKNOWN
            }
        }
    }
}
