/*
 * Turns the extras of an incoming push into one of four message types that PushNotifier routes and
 * displays. parse reads the alert and message strings, decodes the data extra as JSON, then checks
 * fields in a fixed order: push_type with push_data, then message_id with message_type, then
 * whether any data was present. Every result carries alert and message, so callers can test them
 * without knowing the subtype.
 */
package com.garberen.android.push

import android.os.Bundle
import com.garberen.android.util.captureException
import com.garberen.android.util.optStringOrNull
import org.json.JSONException
import org.json.JSONObject

sealed class PushMessage {
    abstract val alert: String?
    abstract val message: String?

    data class MessageNotification(
        override val alert: String?,
        override val message: String?,
        val messageId: String,
        val messageType: String
    ) : PushMessage()

    data class NewLeaseRenewalOfferNotification(
        override val alert: String?,
        override val message: String?,
        val leaseRenewalOfferId: String
    ) : PushMessage()

    data class CloudFiveTestNotification(
        override val alert: String?,
        override val message: String?
    ) : PushMessage()

    data class UnknownNotification(
        override val alert: String?,
        override val message: String?
    ) : PushMessage()

    companion object {
        fun parse(bundle: Bundle): PushMessage {
            val alert = bundle.getString("alert")
            val message = bundle.getString("message")
            val dataString = bundle.getString("data")
            // A data string that is not valid JSON is reported and then treated like missing data,
            // so such a push ends up as a CloudFiveTestNotification.
            val data = dataString?.let {
                try {
                    JSONObject(it)
                } catch (e: JSONException) {
                    captureException(e, "error")
                    null
                }
            }

            val pushType = data?.optStringOrNull("push_type")
            val pushData = data?.optJSONObject("push_data")
            if (pushType != null && pushData != null) {
                // A push_type with push_data wins over message fields; e.g. push_type
                // "new_lease_renewal_offer" with push_data {"lease_renewal_offer_id":"42"} gives
                // an offer notification with id "42", while any other push_type gives
                // UnknownNotification.
                when (NotificationType.fromValue(pushType)) {
                    NotificationType.NEW_LEASE_RENEWAL_OFFER -> {
                        return NewLeaseRenewalOfferNotification(
                            alert,
                            message,
                            leaseRenewalOfferId = pushData.getString("lease_renewal_offer_id")
                        )
                    }
                    NotificationType.UNKNOWN -> {
                        return UnknownNotification(
                            alert,
                            message
                        )
                    }
                }
            }

            val messageId = data?.optStringOrNull("message_id")
            val messageType = data?.optStringOrNull("message_type")
            if (messageId != null && messageType != null) {
                return MessageNotification(alert, message, messageId, messageType)
            }

            // Data that matched neither pattern gives UnknownNotification; no data at all gives
            // the test type.
            return if (data == null) {
                CloudFiveTestNotification(alert, message)
            } else {
                UnknownNotification(alert, message)
            }
        }
    }
}
