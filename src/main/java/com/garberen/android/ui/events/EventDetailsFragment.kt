/*
 * Shows one event's details and lets the user reserve it, cancel a reservation or add it to a
 * calendar app. The event comes from an activity-scoped EventViewModel, looked up by ids stored in
 * the fragment arguments. The button listeners set in onViewCreated only call nullable action
 * lambdas, and those lambdas are filled in each time the observed event emits in
 * onActivityCreated, so taps before the first event do nothing. A reservation may pass through a
 * waiver dialog and a guest-option sheet before rsvpWithGuestOption either hands off to the
 * activity's purchase flow or asks the view model to reserve. Results come back through LiveData
 * observers.
 */
package com.garberen.android.ui.events

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.AppPreferences
import com.garberen.android.analytics.EventTracker
import com.garberen.android.model.Event
import com.garberen.android.model.GuestOption
import com.garberen.android.ui.views.MindbodyLogoView
import com.garberen.android.util.BaseFragment
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.loadImageUrl
import com.garberen.android.util.setTextOrHide
import com.garberen.android.util.showMessage
import com.garberen.pennrosemanagementcontainer.R
import org.sufficientlysecure.htmltextview.HtmlTextView

class EventDetailsFragment : BaseFragment() {
    override val trackingName = "Event Details"

    /**
     * Both ids are set from the arguments in onCreate. If the fragment has no arguments they stay
     * unset, and reading eventId in onActivityCreated then throws.
     */
    private lateinit var eventCalendarId: String
    private lateinit var eventId: String

    /**
     * These stay null until the first non-null event is observed. They are rebuilt on each
     * emission so that they capture the latest event.
     */
    private var rsvpAction: (() -> Unit)? = null
    private var cancelAction: (() -> Unit)? = null
    private var addToCalendarAction: (() -> Unit)? = null

    /**
     * The dialog is built on first access, which comes from the cancel button. Its positive button
     * runs whatever cancelAction holds at the time of the click.
     */
    private val cancelDialog: MaterialDialog by lazy {
        MaterialDialog(requireContext())
            .message(R.string.events_dialog_content_confirm_cancel)
            .positiveButton(R.string.yes) { cancelAction?.invoke() }
            .negativeButton(R.string.no)
            .apply { show() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! requires both strings to be present; newInstance always puts them in.
            eventCalendarId = it.getString(EVENT_CALENDAR_ID)!!
            eventId = it.getString(EVENT_ID)!!

            EventTracker.trackEventViewed(eventId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_event_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each of these listeners ignores repeat taps that come within 500 ms.
        view.findViewById<ImageView>(R.id.eventDetailsBackButton).setOnClickListener(object : DebouncedClickListener(500L) {
            override fun onDebouncedClick(v: View) {
                activity?.onBackPressed()
            }
        })
        view.findViewById<Button>(R.id.eventDetailsRsvpButton).setOnClickListener(
            object : DebouncedClickListener(500L) {
                override fun onDebouncedClick(v: View) {
                    rsvpAction?.invoke()
                }
            })
        view.findViewById<Button>(R.id.eventDetailsCancelButton).setOnClickListener(
            object : DebouncedClickListener(500L) {
                override fun onDebouncedClick(v: View) {
                    cancelDialog.show()
                }
            })
        view.findViewById<Button>(R.id.eventDetailsAddToCalendarButton).setOnClickListener(
            object : DebouncedClickListener(500L) {
                override fun onDebouncedClick(v: View) {
                    addToCalendarAction?.invoke()
                }
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model is scoped to the activity, so this fragment shares the same instance with
        // the activity's other fragments.
        val viewModel = ViewModelProviders.of(requireActivity()).get(EventViewModel::class.java)
        // After showing the success dialog, this records in preferences that the resident has
        // created a reservation.
        viewModel.reserveSuccess.observe(this, Observer {
            MaterialDialog(requireContext())
                .title(R.string.events_dialog_rsvp_success_title)
                .message(R.string.events_dialog_rsvp_success_content)
                .positiveButton(R.string.ok)
                .show()

            AppPreferences.residentEventCreated = true
        })

        viewModel.reserveErrorMessage.observe(this, Observer {
            showMessage(it)

            // This re-enables the button that rsvpWithGuestOption disabled before reserving, so
            // the user can try again.
            view?.findViewById<Button>(R.id.eventDetailsRsvpButton)?.isEnabled = true
        })

        // Null emissions are ignored, which leaves the previous views and actions in place.
        viewModel.getEventById(eventId, eventCalendarId).observe(this, Observer { event ->
            if (event == null) return@Observer

            populateViews(event)

            rsvpAction = {
                if (view != null) {
                    // popup_waiver is nullable. Only true shows the waiver first; null or false
                    // reserves directly.
                    if (event.popup_waiver == true) {
                        MaterialDialog(activity!!)
                            .message(text = event.waiver_text)
                            .positiveButton(R.string.complete) {
                                rsvp(event, viewModel)
                            }
                            .negativeButton(R.string.cancel)
                            .show()
                    } else {
                        rsvp(event, viewModel)
                    }
                }
            }

            cancelAction = { viewModel.cancelReservation(event) }
            addToCalendarAction = { addToCalendar(event) }
        })
    }

    private fun populateViews(event: Event) {
        view?.let {
            val singleRsvpButton = it.findViewById<Button>(R.id.eventDetailsRsvpButton)
            // The button is enabled on every populate and then disabled again at the end when
            // disableRsvps is true.
            singleRsvpButton.isEnabled = true

            val imageView = it.findViewById<ImageView>(R.id.eventDetailsImage)
            imageView.loadImageUrl(event.imageUrl)

            val nameTextView = it.findViewById<TextView>(R.id.eventDetailsName)
            nameTextView.text = event.name

            val spotsLeftTextView = it.findViewById<TextView>(R.id.eventDetailsSpotsLeft)
            spotsLeftTextView.setTextOrHide(event.spotsLeft)

            val singleRsvpGroup = it.findViewById<Group>(R.id.eventDetailsRsvpGroup)
            // Exactly one of the RSVP and cancel groups is visible, chosen by event.reserved.
            singleRsvpGroup.visibility = if (!event.reserved) View.VISIBLE else View.GONE

            val cancelGroup = it.findViewById<Group>(R.id.eventDetailsCancelGroup)
            cancelGroup.visibility = if (event.reserved) View.VISIBLE else View.GONE

            val eventDateTextView = it.findViewById<TextView>(R.id.eventDetailsDateDisplay)
            eventDateTextView.text = event.detailTimeDisplayDate

            val eventTimeTextView = it.findViewById<TextView>(R.id.eventDetailsTimeDisplay)
            eventTimeTextView.text = event.detailTimeDisplayTime

            val locationTextView = it.findViewById<TextView>(R.id.eventDetailsLocation)
            locationTextView.setTextOrHide(event.location)

            // A null instructor gives a null string, so setTextOrHide receives null for that case.
            val instructorString = event.instructor?.let { instructor ->
                getString(R.string.events_instructor, instructor)
            }

            val instructorTextView = it.findViewById<TextView>(R.id.eventDetailsInstructor)
            instructorTextView.setTextOrHide(instructorString)

            val paymentViewGroup = it.findViewById<Group>(R.id.eventDetailsPaymentRequiredGroup)
            paymentViewGroup.visibility = if (event.isPaymentGated) View.VISIBLE else View.GONE

            val eventDescriptionTextView = it.findViewById<HtmlTextView>(R.id.eventDetailsDescription)
            eventDescriptionTextView.setHtml(event.description, null)

            val eventContactTextView = it.findViewById<HtmlTextView>(R.id.eventDetailsContactInfo)
            // A null contact description becomes an empty string before it is passed to setHtml.
            eventContactTextView.setHtml(event.contactDescription.orEmpty(), null)

            val logo = it.findViewById<MindbodyLogoView>(R.id.eventDetailsMindbodyLogo)
            logo.visibility = if (event.mindbodyClientOnly) View.VISIBLE else View.GONE

            if (event.disableRsvps == true) {
                singleRsvpButton.isEnabled = false
                singleRsvpButton.text = getString(R.string.events_button_no_rsvp_needed)
            }
        }
    }

    private fun rsvp(event: Event, viewModel: EventViewModel) {
        // Only a null guestOptions skips the choice. An empty but non-null list still opens the
        // sheet.
        if (event.guestOptions == null) {
            // This event does not have any guest options, so proceed to create reservation
            rsvpWithGuestOption(viewModel, event, null)
        } else {
            // Ask the user to pick from the guest options and then proceed the reservation
            val dialog = GuestOptionsBottomSheetDialogFragment.newInstance(event.optionsDisplayText)
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(dialog, "guest_options_dialog")
            // showGuestOptions runs only once the commit has been applied, so the sheet is already
            // added when it is filled. Its callback reserves with the chosen option and then
            // dismisses the sheet.
            transaction.runOnCommit(Runnable {
                dialog.showGuestOptions(event.guestOptions) { chosenGuestOption ->
                    rsvpWithGuestOption(viewModel, event, chosenGuestOption)
                    dialog.dismiss()
                }
            })
            transaction.commit()
        }
    }

    private fun rsvpWithGuestOption(viewModel: EventViewModel, event: Event, selectedGuestOption: GuestOption?) {
        // The purchase screen is used only when both flags are true. The button is left enabled
        // because no reservation request is made here. The cast requires the host to be
        // EventsActivity, otherwise a ClassCastException is thrown.
        if (event.mindbodyClientOnly && event.paymentRequired) {
            // This event is payment-gated and thus we send the user to purchase options screen
            view?.findViewById<Button>(R.id.eventDetailsRsvpButton)?.isEnabled = true
            (requireActivity() as EventsActivity).showPurchaseOptions(event = event, guestOption = selectedGuestOption)
        } else {
            // The button stays disabled while the request runs; the reserveErrorMessage observer
            // enables it again.
            view?.findViewById<Button>(R.id.eventDetailsRsvpButton)?.isEnabled = false
            viewModel.reserveEvent(event, selectedGuestOption)
        }
    }

    private fun addToCalendar(event: Event) {
        // This builds a calendar insert intent: ACTION_EDIT with the calendar event item MIME
        // type, plus extras keyed by calendar provider column names. Begin and end come from the
        // startsAt and endsAt time values, which the calendar app reads as epoch milliseconds.
        val intent = Intent(Intent.ACTION_EDIT)
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra("allDay", false)
        intent.putExtra("beginTime", event.startsAt.time)
        intent.putExtra("endTime", event.endsAt.time)
        intent.putExtra("title", event.name)
        intent.putExtra("description", event.description)
        intent.putExtra("eventLocation", event.location)
        // When no app can handle the intent, the method returns without tracking, so only launched
        // calendar intents are recorded.
        try {
            ContextCompat.startActivity(requireContext(), intent, null)
        } catch (e: ActivityNotFoundException) {
            return
        }

        EventTracker.trackAddedToCalendar(event)
    }

    companion object {
        private const val EVENT_CALENDAR_ID = "event_calendar_id"
        private const val EVENT_ID = "event_id"

        /**
         * The ids are stored in the arguments bundle so they survive fragment recreation and are
         * read back in onCreate.
         */
        fun newInstance(eventCalendarId: String, eventId: String): EventDetailsFragment {
            val fragment = EventDetailsFragment()
            fragment.arguments = Bundle().also {
                it.putString(EVENT_CALENDAR_ID, eventCalendarId)
                it.putString(EVENT_ID, eventId)
            }
            return fragment
        }
    }
}
