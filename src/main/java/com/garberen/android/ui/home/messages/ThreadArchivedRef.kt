/*
 * Exposes MessagesActivity's onMessageThreadArchived as a named one-argument function by
 * delegating to a bound reference.
 */
package com.garberen.android.ui.home.messages

import com.garberen.android.model.MessageThread

internal class ThreadArchivedRef(private val activity: MessagesActivity)
    : Function1<MessageThread, Unit> by activity::onMessageThreadArchived
