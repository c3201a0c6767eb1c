/*
 * Exposes MessagesActivity's onMessageThreadsUpdated as a named list-taking function by delegating
 * to a bound reference.
 */
package com.garberen.android.ui.home.messages

import com.garberen.android.model.MessageThread

internal class ThreadsUpdatedRef(private val activity: MessagesActivity)
    : Function1<List<MessageThread>, Unit> by activity::onMessageThreadsUpdated
