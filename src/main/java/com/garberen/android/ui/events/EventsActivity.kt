/*
 * Hosts the events flow in the eventsContent container. Once the calendar loads it picks a single
 * event's details, the weekly list or the plain list. It stacks payment screens over that choice.
 * The calendar id extra is required: without it the activity logs a message and finishes before
 * anything is observed. The fragment tags used in each transaction are the keys that onBackPressed
 * and the view model observers use to find those fragments again.
 */
package com.garberen.android.ui.events

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garberen.android.model.Event
import com.garberen.android.model.GuestOption
import com.garberen.android.feed.EventMessagable
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsArguments
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsFragment
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.captureMessage
import com.garberen.android.util.toastNetworkError
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.activity_events.*

class EventsActivity : BaseActivity(), EventClickCallback {

    override val trackingName = ""

    // Turns off screen tracking for this activity. The hosted fragments, such as
    // EventListFragment, carry their own trackingName.
    override fun shouldTrackScreen() = false

    // Created on first use in observeEvents, and the same instance that fragments get from
    // ViewModelProviders.of(requireActivity()).
    private val viewModel: EventViewModel by lazy {
        ViewModelProviders.of(this).get(EventViewModel::class.java)
    }
    private lateinit var eventCalendarId: String

    fun showPurchaseOptions(event: Event, guestOption: GuestOption?) {
        // line3 stays null when the event has no instructor.
        val instructor = event.instructor?.let { getString(R.string.events_instructor, it) }
        val purchaseOptionsArgs = PurchaseOptionsArguments(
            purchaseOptions = event.purchaseOptions,
            screenName = "Event Payment",
            purchaseType = R.string.purchase_options_price_display_event,
            line1 = event.name,
            line2 = event.timeDisplay,
            line3 = instructor,
            paymentMethod = event.paymentMethod,
            completeAction = R.string.bs_payment_button_rsvp
        )

        val fragment = PurchaseOptionsFragment.newInstance(purchaseOptionsArgs).also {
            // The reservation uses the guest option captured when the sheet was opened, and that
            // may be null.
            it.onOptionSelected = { purchaseOption ->
                viewModel.reserveEvent(event, guestOption, purchaseOption)
            }
        }

        supportFragmentManager.beginTransaction().let {
            // The "FRAG_TAG_EVENT_PAYMENT" tag is how the error and reservationUpdated observers
            // find this sheet.
            it.add(R.id.eventsContent, fragment, "FRAG_TAG_EVENT_PAYMENT")
            it.addToBackStack("event_payment")
            it.commit()
        }
    }

    override fun onBackPressed() {
        val webViewFragment = supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENT_PAYMENT_REQUIRED") as? WebViewFragment
        // The order matters. A payment web view with history goes back a page first. The root list
        // is itself on the back stack, so one entry means only the list is left and the activity
        // finishes instead of popping to an empty container. For example, details over list gives
        // two entries, and super pops the details.
        when {
            webViewFragment?.canGoBack() == true -> webViewFragment.goBack()
            supportFragmentManager.backStackEntryCount == 1 -> finish()
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)

        // An extra that is missing or not a String gives null. Because let is inline, the return
        // leaves onCreate, so observeEvents never runs with no id.
        eventCalendarId = (intent?.extras?.get("md.extras.event_calendar_id") as? String).let {
            if (it == null) {
                captureMessage("${this::class.java.simpleName} started with invalid or missing extra md.extras.event_calendar_id")
                finish()
                return
            }
            it
        }
        // An optional event id opens that event's details directly, for example from
        // createMessagableIntent.
        val eventId: String? = intent?.extras?.getString("md.extras.event_id", null)

        observeEvents(eventCalendarId, eventId)
    }

    override fun onEventClicked(event: Event) {
        showEventDetails(event)
    }

    private fun showEventDetails(event: Event) {
        var webViewFragment: WebViewFragment? = null
        val eventDetailsFragment = when {
            // For a client-only event with a non-empty cannotPurchaseUrl, a web page replaces the
            // details screen. The !! is needed because a property is not smart-cast after
            // isNullOrEmpty.
            event.mindbodyClientOnly && !event.cannotPurchaseUrl.isNullOrEmpty() -> {
                WebViewFragment.newInstance(event.cannotPurchaseUrl!!, "Event Payment Required Nonmember").also {
                    webViewFragment = it
                }
            }
            else -> EventDetailsFragment.newInstance(eventCalendarId, event.id)
        }

        supportFragmentManager.beginTransaction().let {
            // The payment-required tag is what onBackPressed looks up to route back presses into
            // the web view.
            it.add(R.id.eventsContent, eventDetailsFragment, when (webViewFragment) {
                null -> "FRAG_TAG_EVENT_DETAILS"
                else -> "FRAG_TAG_EVENT_PAYMENT_REQUIRED"
            })
            it.addToBackStack(when (webViewFragment) {
                null -> "event_details"
                else -> "event_payment_required"
            })
            it.commit()
        }
    }

    private fun observeEvents(eventCalendarId: String, eventId: String?) {
        viewModel.isLoading.observe(this, Observer {
            // A null loading value is treated as not loading.
            eventsLoading.visibility = if (it == true) View.VISIBLE else View.GONE
        })

        viewModel.errorMessage.observe(this, Observer {
            toastNetworkError(it)
            // On an error, a visible payment sheet is found by tag and makePaymentSheetCancelable
            // is called on it.
            val fragment = supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENT_PAYMENT") as? PurchaseOptionsFragment
            fragment?.makePaymentSheetCancelable()
        })

        viewModel.reservationUpdated.observe(this, Observer {
            val fragment = supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENT_PAYMENT")

            if (fragment != null) {
                supportFragmentManager.beginTransaction().let {
                    it.remove(fragment) // Pop off purchase options sheet
                    it.commit()
                }
            }
        })

        // This observer can fire on every calendar update. The back stack and isAdded checks below
        // keep each update from adding duplicate fragments.
        viewModel.loadCalendar(eventCalendarId).observe(this, Observer { eventCalendar ->
            eventCalendar ?: return@Observer

            // If the id is absent or matches no event, the code falls through to a list view.
            val event = eventId?.let { id -> eventCalendar.events.firstOrNull { it.id == id } }
            if (event != null) {
                // Details are shown only when nothing is stacked yet, so later calendar updates do
                // not push the same details again.
                if (supportFragmentManager.backStackEntryCount == 0) showEventDetails(event)
            } else {
                if (eventCalendar.weeklyView) {
                    // Looks up the existing fragment by tag first, so a restored instance is
                    // reused instead of adding a second one.
                    val weeklyEventList = supportFragmentManager.findFragmentByTag("FRAG_TAG_WEEKLY_EVENTS_LIST")
                        ?: WeeklyEventListFragment.newInstance(eventCalendarId)
                    if (!weeklyEventList.isAdded) {
                        supportFragmentManager.beginTransaction().let {
                            it.add(R.id.eventsContent, weeklyEventList, "FRAG_TAG_WEEKLY_EVENTS_LIST")
                            // The list goes on the back stack as its first entry, which is the
                            // single entry onBackPressed finishes on.
                            it.addToBackStack("weekly_event_list")
                            it.commit()
                        }
                    }
                } else {
                    val eventList = supportFragmentManager.findFragmentByTag("FRAG_TAG_EVENTS_LIST")
                        ?: EventListFragment.newInstance(eventCalendarId)
                    if (!eventList.isAdded) {
                        supportFragmentManager.beginTransaction().let {
                            it.add(R.id.eventsContent, eventList, "FRAG_TAG_EVENTS_LIST")
                            it.addToBackStack("event_list")
                            it.commit()
                        }
                    }
                }
            }
        })
    }

    companion object {
        fun createIntent(context: Context, eventCalendarId: String): Intent {
            val intent = Intent(context, EventsActivity::class.java)
            intent.putExtra("md.extras.event_calendar_id", eventCalendarId)
            return intent
        }

        /**
         * Adds the event id extra as well, so onCreate opens that event's details once the
         * calendar loads.
         */
        fun createMessagableIntent(context: Context, eventMessagable: EventMessagable): Intent {
            return Intent(context, EventsActivity::class.java)
                .putExtra("md.extras.event_calendar_id", eventMessagable.eventCalendarId)
                .putExtra("md.extras.event_id", eventMessagable.messagableId)
        }
    }
}
