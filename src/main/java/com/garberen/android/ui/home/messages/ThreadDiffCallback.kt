/*
 * Tells DiffUtil how two snapshots of the thread list differ. Threads match by mainMessageId, and
 * a matched thread counts as changed only when its read flag or its number of messages differs.
 */
package com.garberen.android.ui.home.messages

import androidx.recyclerview.widget.DiffUtil
import com.garberen.android.model.MessageThread

class ThreadDiffCallback(
        private val oldMessageThreads: List<MessageThread>,
        private val newMessageThreads: List<MessageThread>) : DiffUtil.Callback() {

    override fun getNewListSize(): Int {
        return newMessageThreads.size
    }

    override fun getOldListSize(): Int {
        return oldMessageThreads.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Two threads whose mainMessageId values are both null compare equal here, so DiffUtil
        // treats them as the same item.
        return oldMessageThreads[oldItemPosition].mainMessageId == newMessageThreads[newItemPosition].mainMessageId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldThread = oldMessageThreads[oldItemPosition]
        val newThread = newMessageThreads[newItemPosition]

        if (oldThread.read != newThread.read) return false
        if (oldThread.messages.size != newThread.messages.size) return false

        // Other changes, such as edited text with the same message count, do not cause a rebind.
        return true
    }
}
