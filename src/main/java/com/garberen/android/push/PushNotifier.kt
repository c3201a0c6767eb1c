/*
 * Receives push intents from the CloudFive library, parses them into PushMessage values and posts
 * a system notification for each one with text. onPushMessageReceived updates unread state for
 * chat messages, then buildNotification picks title and text per type and asks buildPendingIntent
 * for a tap action opening the matching screen above the home screen. getNotificationId gives each
 * type one fixed id, so a new push of a type replaces the earlier notification of that type.
 */
package com.garberen.android.push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cloudfiveapp.push.PushMessageReceiver
import com.garberen.android.Application
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.push.PushMessage.CloudFiveTestNotification
import com.garberen.android.push.PushMessage.MessageNotification
import com.garberen.android.push.PushMessage.NewLeaseRenewalOfferNotification
import com.garberen.android.push.PushMessage.UnknownNotification
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.leaserenewaloffers.LeaseRenewalOfferActivity
import com.garberen.android.ui.messages.MessageThreadActivity
import com.garberen.pennrosemanagementcontainer.R

class PushNotifier(context: Context) : PushMessageReceiver {
    /**
     * Holds the application context so this long-lived receiver does not keep an Activity alive.
     */
    private val context = context.applicationContext
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun buildPendingIntent(message: PushMessage): PendingIntent {
        val detailIntent = when (message) {
            is MessageNotification -> {
                // CLEAR_TOP with SINGLE_TOP reuses a thread screen already in the task, dropping
                // screens above it and delivering the intent to it instead of creating a second
                // copy.
                MessageThreadActivity.createIdIntent(context, message.messageId)
                    .apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) }
            }
            is NewLeaseRenewalOfferNotification -> {
                LeaseRenewalOfferActivity.Launcher.createIntent(context, message.leaseRenewalOfferId)
            }
            is CloudFiveTestNotification -> HomeScreenActivity.createIntent(context)
            is UnknownNotification -> HomeScreenActivity.createIntent(context)
        }

        // Home is placed under the detail screen so Back from the detail returns to home; for test
        // and unknown pushes both entries are the home screen.
        return TaskStackBuilder.create(context)
            .addNextIntent(HomeScreenActivity.createIntent(context))
            .addNextIntent(detailIntent)
            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)!!
    }

    private fun buildNotification(message: PushMessage): Notification {
        var title: String? = null
        var text: String? = null

        when (message) {
            is MessageNotification -> {
                title = context.getString(R.string.notification_title_new_message)
                text = message.alert
            }
            is NewLeaseRenewalOfferNotification -> {
                // Lease renewal offers show only the alert as text, with no title.
                title = null
                text = message.alert
            }
            is CloudFiveTestNotification -> {
                title = message.alert
                text = message.message
            }
            is UnknownNotification -> {
                // Falls back to the app name when the push carries no alert.
                title = message.alert ?: context.getString(R.string.app_name)
                text = message.message
            }
        }

        val pendingIntent = buildPendingIntent(message)

        val builder = NotificationCompat.Builder(context, Application.MESSAGE_CHANNEL_ID)
        builder.setContentTitle(title)
        builder.setContentText(text)
        builder.setDefaults(NotificationCompat.DEFAULT_ALL)
        builder.setSmallIcon(context.applicationInfo.icon)
        builder.setWhen(System.currentTimeMillis())
        builder.setTicker(title)

        // Big text style lets the full text show when the notification is expanded.
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(text)
        builder.setStyle(bigTextStyle)

        builder.setContentIntent(pendingIntent)
        // The notification is dismissed once the user taps it.
        builder.setAutoCancel(true)

        return builder.build()
    }

    private fun getNotificationId(message: PushMessage): Int {
        return when (message) {
            is MessageNotification -> 1
            is NewLeaseRenewalOfferNotification -> 2
            is CloudFiveTestNotification -> 3
            is UnknownNotification -> 0
        }
    }

    override fun onPushMessageReceived(intent: Intent) {
        // Pushes without extras, or arriving when there is no current user, are dropped without
        // any notification.
        val extras = intent.extras ?: return

        val application = Application.getInstance()
        val user = application.currentUser ?: return

        val parsed = PushMessage.parse(extras)

        // These updates run before the text check below, so a chat push with no alert or message
        // still changes the count and cache.
        if (parsed is MessageNotification) {
            // increment the unread message count
            user.unreadMessageCount = user.unreadMessageCount + 1

            // notify listeners that the unread message count changed
            val broadcastIntent = Intent("com.garberen.android.broadcast_event_update_unread_message_count")
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent)

            // delete the cached message threads
            CachedApiRequest.deleteCacheFile("message_threads.json")
        }

        // A push with neither alert nor message is silent: nothing is posted.
        if (parsed.alert == null && parsed.message == null) {
            return
        }

        val id = getNotificationId(parsed)
        val notification = buildNotification(parsed)
        notificationManager.notify(id, notification)
    }
}
