/*
 * Lists message threads in ThreadListAdapter, reloading them through ManagerProvider on every
 * resume and after each successful mark-read or archive. MultiSelector's callback toggles the
 * toolbar menu items, and those items act on every selected thread before selection ends. Errors
 * appear as long snackbars under messagesContainer.
 */
package com.garberen.android.ui.home.messages

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.MessageThread
import com.garberen.android.ui.home.NavigationDrawerActivity
import com.garberen.android.ui.messages.MessageThreadActivity
import com.garberen.android.util.selection.MultiSelector
import com.garberen.android.util.setItemsVisibility
import com.garberen.android.util.setVisible
import com.garberen.pennrosemanagementcontainer.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar

/**
 * The drawer's Messages screen: the resident's message threads. A thread opens its messages; a
 * row's swipe buttons mark it read or archive it; a long press starts selecting rows.
 */
class MessagesActivity : NavigationDrawerActivity() {
    private val manager = ManagerProvider()
    /**
     * The callback passes its value to setItemsVisibility. The toolbar is looked up when the
     * callback runs, so it works only after setContentView.
     */
    private val multiSelector = MultiSelector<String> { findViewById<Toolbar>(R.id.navDrawerToolbar).menu.setItemsVisibility(it) }
    private val adapter = ThreadListAdapter(multiSelector, ThreadsUpdatedRef(this), ThreadClickedRef(this),
        ThreadMarkedReadRef(this), ThreadArchivedRef(this))
    private var snackbar: Snackbar? = null

    override fun getTrackingName() = "Messages"

    override fun getSnackbarParent(): ViewGroup? = findViewById(R.id.messagesContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)
        findViewById<RecyclerView>(R.id.messageThreadsRecycler).adapter = adapter
        val appBar = findViewById<AppBarLayout>(R.id.navDrawerAppBarLayout)
        // GlobalLayoutElevator is called on every layout pass of the app bar's view tree.
        appBar.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutElevator(appBar, this))
        findViewById<Toolbar>(R.id.navDrawerToolbar).apply {
            inflateMenu(R.menu.menu_messages)
            // The menu items start hidden until the selector's callback shows them.
            menu.setItemsVisibility(false)
            setOnMenuItemClickListener { actOnSelected(it.itemId) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the list each time the screen returns, for example from a
        // thread.
        load()
    }

    override fun onPause() {
        super.onPause()
        // Only the snackbar passed to trackSnackbar is dismissed.
        snackbar?.dismiss()
    }

    override fun onBackPressed() {
        // While rows are being selected, back ends the selection instead of leaving the screen.
        if (multiSelector.isSelectable()) multiSelector.setSelectable(false) else super.onBackPressed()
    }

    /**
     * A failed load shows the server message or a generic one, and the list keeps what it already
     * had.
     */
    private fun load() = manager.list({ adapter.submitThreads(it) }) { _, message, _, _ ->
        makeSnackbar(message ?: getString(R.string.error_getting_message_thread)).show()
    }

    /** Archives or marks read each selected thread as its row's buttons do, then leaves selecting. */
    private fun actOnSelected(itemId: Int): Boolean {
        // Menu items other than these two return false, so the toolbar treats them as unhandled.
        val act: (MessageThread) -> Unit = when (itemId) {
            R.id.messagesMenuArchive -> ::onMessageThreadArchived
            R.id.messagesMenuMarkRead -> ::onMessageThreadMarkedRead
            else -> return false
        }
        // Each selected thread sends its own request and each success reloads, so three selected
        // threads lead to three loads.
        adapter.threads.filter { multiSelector.isSelected(it.mainMessageId) }.forEach(act)
        // Selection ends at once, without waiting for the requests to finish.
        multiSelector.setSelectable(false)
        return true
    }

    /**
     * The empty view is visible exactly when the list is empty.
     */
    fun onMessageThreadsUpdated(threads: List<MessageThread>) =
        findViewById<View>(R.id.messagesEmpty).setVisible(threads.isEmpty())

    fun onMessageThreadClicked(thread: MessageThread) =
        startActivity(MessageThreadActivity.createThreadIntent(this, thread))

    fun onMessageThreadMarkedRead(thread: MessageThread) =
        manager.markRead(thread, { load() }) { _, message, _, _ -> makeSnackbar(message ?: getString(R.string.network_error_text)).show() }

    fun onMessageThreadArchived(thread: MessageThread) = manager.archive(thread, { load() }, ArchiveErrorHandler(this, thread))

    /**
     * Throws if messagesContainer is not in the current layout. The caller decides when to show
     * the snackbar.
     */
    fun makeSnackbar(message: String): Snackbar = Snackbar.make(getSnackbarParent()!!, message, Snackbar.LENGTH_LONG)

    /** Keeps the snackbar so that leaving the screen dismisses it. */
    fun trackSnackbar(snackbar: Snackbar) {
        this.snackbar = snackbar
    }
}
