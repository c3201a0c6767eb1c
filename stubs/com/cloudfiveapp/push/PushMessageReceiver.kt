// Stand-in for the CloudFive push client (com.cloudfiveapp:push), which no registry serves:
// what the app implements to be handed a received push message.
package com.cloudfiveapp.push

import android.content.Intent

interface PushMessageReceiver {
    fun onPushMessageReceived(intent: Intent)
}
