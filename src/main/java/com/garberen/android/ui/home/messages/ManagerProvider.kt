/*
 * A stateless function object that returns the shared MessageManager instance each time it is
 * invoked.
 */
package com.garberen.android.ui.home.messages

import com.garberen.android.network.messaging.MessageManager

internal object ManagerProvider : () -> MessageManager {
    override fun invoke(): MessageManager {
        return MessageManager.instance
    }
}
