package com.garberen.android.ui.home.messages

import android.os.Handler
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.MessageThread
import com.garberen.android.util.inflate
import com.garberen.android.util.selection.MultiSelector
import com.garberen.pennrosemanagementcontainer.R
import java.util.ArrayDeque
import java.util.Queue

/**
 * Holds the displayed threads. New lists are diffed off the main thread and applied strictly in
 * the order they were submitted.
 */
class ThreadListAdapter(
        private val multiSelector: MultiSelector<String>,
        private val onMessageThreadsUpdated: (List<MessageThread>) -> Unit,
        private val onMessageThreadClicked: (MessageThread) -> Unit,
        private val onMessageThreadMarkedRead: (MessageThread) -> Unit,
        private val onMessageThreadRemoved: (MessageThread) -> Unit) : RecyclerView.Adapter<MessageThreadViewHolder>() {

    var threads: List<MessageThread> = emptyList()
        private set
    /**
     * The head is the list whose diff is being computed, and later entries wait behind it. Use it
     * only from the thread that calls submitThreads, since results are posted back to that thread.
     */
    private val pendingUpdates: Queue<List<MessageThread>> = ArrayDeque()

    override fun getItemCount() = threads.size

    /**
     * Threads with a null mainMessageId are left out, so this list can be shorter than itemCount.
     */
    val threadIds: List<String>
        get() = mutableListOf<String>().apply {
            threads.forEach { if (it.mainMessageId != null) add(it.mainMessageId!!) }
        }

    override fun onBindViewHolder(holder: MessageThreadViewHolder, position: Int) {
        holder.bind(threads[position])
        multiSelector.bindHolder(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageThreadViewHolder {
        return MessageThreadViewHolder(parent.inflate(R.layout.message_thread_list_row),
            multiSelector, onMessageThreadClicked, onMessageThreadMarkedRead, onMessageThreadRemoved)
    }

    fun submitThreads(messageThreads: List<MessageThread>) {
        // 1. Add the thread list to a queue of pending thread list updates.
        pendingUpdates.add(messageThreads)

        // 2. If there is already a pending diff calculation in progress for another thread list, no
        //    further action is required here.
        if (pendingUpdates.size > 1) {
            return
        }

        // 3. If there are no pending diff calculations in progress, kick off a new one using the
        //    specified thread list to diff against the existing threads.
        calculateDiffAsync(messageThreads)
    }

    private fun calculateDiffAsync(threads: List<MessageThread>) {
        // The current list is captured now, on the calling thread, so the diff is computed against
        // the list that will be on screen when the result is applied.
        val oldThreads = this.threads
        // Handler() binds to the calling thread's Looper, so the result is applied on that thread.
        // Calling this from a thread without a Looper throws.
        val handler = Handler()
        Thread(Runnable {
            val diffResult = DiffUtil.calculateDiff(ThreadDiffCallback(oldThreads, threads))
            handler.post { applyPendingUpdate(threads, diffResult) }
        }).start()
    }

    private fun applyPendingUpdate(messageThreads: List<MessageThread>, diffResult: DiffUtil.DiffResult) {
        // 4. Diff calculation completed, so pop it off the pending updates queue and apply it.
        pendingUpdates.remove()
        // threads is replaced before the next diff starts, so a queued list is diffed against this
        // one. Example: submitting A and then B on an empty adapter diffs empty→A, then A→B.
        commitThreads(messageThreads, diffResult)
        // 5. If another pending update exists on the queue, it can be processed now using its thread list.
        if (pendingUpdates.size > 0) {
            // peek, not remove: the list stays at the head until its own result is applied.
            val next = pendingUpdates.peek()
            calculateDiffAsync(next)
        }
    }

    private fun commitThreads(messageThreads: List<MessageThread>, diffResult: DiffUtil.DiffResult) {
        threads = messageThreads
        // Apply the precomputed diff on the main thread so item animations are kept.
        diffResult.dispatchUpdatesTo(this)
        // Notify that updates to the thread list have occurred.
        onMessageThreadsUpdated.invoke(threads)
    }
}
