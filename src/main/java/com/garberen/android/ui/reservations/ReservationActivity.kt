/*
 * Shows one reservable space's reservations on a week calendar and lets the user book a time range
 * by tapping an empty slot. onCreate reads the space from the intent and fetches its reservations,
 * and only then does initWeekView inflate the WeekView and register this activity as its
 * listeners. onMonthChange turns the fetched list into calendar events. onEmptyViewClicked opens a
 * time-range picker and builds a Reservation, which validateReservation checks against the same
 * list. handleReservation then submits it, or first opens a payment sheet whose chosen option is
 * passed to submitReservation; the "FRAG_TAG_RESERVATION_PAYMENT" tag links the sheet, the submit
 * error path and onCreate's cleanup.
 */
package com.garberen.android.ui.reservations

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.alamkanak.weekview.DateTimeInterpreter
import com.alamkanak.weekview.MonthLoader
import com.alamkanak.weekview.WeekView
import com.alamkanak.weekview.WeekViewEvent
import com.google.android.material.snackbar.Snackbar
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.android.api.GetReservationsRequest
import com.garberen.android.api.OvernightReservationBooking
import com.garberen.android.model.PurchaseOption
import com.garberen.android.model.ReservableSpace
import com.garberen.android.model.Reservation
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsArguments
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsFragment
import com.garberen.android.ui.views.TimeRangePickerDialogFragment
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.getThemedColor
import com.garberen.android.util.toastNetworkError
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.activity_reservation.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implements the four WeekView callback interfaces so that initWeekView can pass the activity
 * itself as every listener.
 */
class ReservationActivity : BaseActivity(),
    MonthLoader.MonthChangeListener,
    WeekView.EventClickListener,
    WeekView.EmptyViewClickListener,
    DateTimeInterpreter {

    /**
     * Assigned in onCreate from the intent extra; when the extra is absent the activity finishes
     * before the week view is ever created, so no callback reads it unset.
     */
    private lateinit var reservableSpace: ReservableSpace
    /**
     * Empty until the fetch callback replaces it; both onMonthChange and validateReservation read
     * it, and reservations booked here are not added to it.
     */
    private var reservations = listOf<Reservation>()
    /**
     * Captured when the activity is constructed, so onMonthChange measures "past months" against
     * that moment for the activity's whole life.
     */
    private val today = Calendar.getInstance()
    /** colorPrimary with its brightness lowered to 75% */
    private val darkPrimaryColor: Int by lazy {
        val colorPrimary = getThemedColor(this, R.attr.colorPrimary)
        val hsv = floatArrayOf(0f, 0f, 0f)
        Color.colorToHSV(colorPrimary, hsv)
        // Index 2 is the HSV value in the 0..1 range, so a value of 0.8 becomes 0.6 while hue and
        // saturation stay unchanged.
        hsv[2] = hsv[2] * 0.75f
        Color.HSVToColor(hsv)
    }
    private val eventGrayColor: Int by lazy {
        ContextCompat.getColor(this, R.color.event_gray_background)
    }
    /**
     * Resolves colorPrimary with references followed, so value.data holds the final color int used
     * for the user's own events.
     */
    private val primaryColor: Int by lazy {
        val value = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimary, value, true)
        value.data
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // A missing extra yields null and the run block finishes and returns, skipping the title,
        // the fetch and the fragment cleanup; an extra of another Serializable type would fail the
        // cast.
        reservableSpace = (intent.extras?.getSerializable("extra_reservable_space") ?: run {
            finish() // nothing to do here
            return
        }) as ReservableSpace

        title = reservableSpace.name

        // The week view is inflated only inside this callback, so the calendar appears after the
        // reservations have loaded and onMonthChange never works from an empty list.
        GetReservationsRequest.fetchReservations(reservableSpace, parentLayout) {
            reservations = it
            initWeekView()
        }

        // Dismiss the payment fragment in case it shows on top of this
        val purchaseOptionsFragment =
            supportFragmentManager.findFragmentByTag("FRAG_TAG_RESERVATION_PAYMENT") as? PurchaseOptionsFragment
        // Looked up by the same tag showPaymentOptions uses; the removal is committed
        // asynchronously.
        purchaseOptionsFragment?.run {
            supportFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    private fun initWeekView() {
        // Inflate the layout into the parent view
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the inflated layout is added directly into parentLayout.
        inflater.inflate(R.layout.week_view_layout, parentLayout, true)

        val weekView = parentLayout.findViewById<WeekView>(R.id.week_view)

        // Provide the events of a month every time the month changes on the week view.
        weekView.setMonthChangeListener(this)

        // Set an action when any event is clicked.
        weekView.setOnEventClickListener(this)

        // Set a listener for clicks on empty slots.
        weekView.setEmptyViewClickListener(this)

        // Set up a date time interpreter to interpret how the date and time will be formatted in
        // the week view.
        weekView.setDateTimeInterpreter(this)

        // Slows down scrolling
        weekView.setXScrollingSpeed(0.7f)

        // Scroll to reservable space open time
        weekView.goToHour(reservableSpace.startHour.toDouble())

        // If the user is a future move in and future move-in reservations are not allowed scroll to their move-in date
        val currentUser = Application.getInstance().currentUser
        // Applies only to future residents in spaces that disallow pre-move-in bookings; when the
        // move-in date is still ahead the calendar jumps there, otherwise it stays on the current
        // week.
        if (currentUser.residencyStatus == "future" && !reservableSpace.preMoveInReservationsAllowed) {
            val today = Calendar.getInstance().time
            val movedInAt = Application.createServerDateFormat().parse(Application.getInstance().currentUser.movedInAt)
            if (today.before(movedInAt)) {
                val movedInAtCal = Calendar.getInstance()
                movedInAtCal.time = Application.createServerDateFormat().parse(Application.getInstance().currentUser.movedInAt)
                weekView.goToDate(movedInAtCal)
            }
        }

        // Colors the header of today's column with the darkened primary color.
        weekView.setTodayHeaderTextColor(darkPrimaryColor)

        // Called once the view is set up, so the help snackbar appears over the finished calendar.
        showFirstTimeHelp()
    }

    private fun submitReservation(reservation: Reservation, selectedOption: PurchaseOption? = null) {
        // selectedOption stays null on the free path; on failure the server message, or a fallback
        // string, is toasted and the payment sheet, if present, is made cancelable again.
        OvernightReservationBooking.submit(reservation,
            selectedOption,
            success = {
                Application.showMessage(this, R.string.msg_reservation_submitted)
            }) { _, errorMessage, _, _ ->
            toastNetworkError(errorMessage ?: getString(R.string.error_submitting_reservation))

            (supportFragmentManager.findFragmentByTag("FRAG_TAG_RESERVATION_PAYMENT") as? PurchaseOptionsFragment)
                ?.makePaymentSheetCancelable()
        }
    }

    private fun handleReservation(reservation: Reservation) {
        // Payment is shown only when both flags are true; in every other case the reservation is
        // submitted with no purchase option.
        if (reservableSpace.mindbodyClientOnly && reservableSpace.paymentRequired) {
            showPaymentOptions(reservation)
        } else {
            submitReservation(reservation)
        }
    }

    private fun showFirstTimeHelp() {
        // The page is marked visited before the snackbar shows, so the help appears only on the
        // first visit however it is dismissed.
        if (!AppPreferences.isPageVisited("ReservationActivity")) {
            AppPreferences.setPageVisited("ReservationActivity")
            val snackbar = Snackbar.make(
                parentLayout, R.string.reservation_first_time_help, Snackbar.LENGTH_INDEFINITE
            )
            // The listener does nothing; the OK action exists so the user can dismiss an
            // indefinite snackbar, which Snackbar dismisses after an action click.
            snackbar.setAction(android.R.string.ok, NoOpClickListener).show()
        }
    }

    private fun showPaymentOptions(reservation: Reservation) {
        // Both formats use the default locale; the result reads like "Monday Mar 4, 2:00PM -
        // 3:00PM".
        val displayDateFormat = SimpleDateFormat("EEEE MMM d")
        val displayTimeFormat = SimpleDateFormat("h:mma")
        val displayTime = displayDateFormat.format(reservation.startsAt.time) + ", " +
                displayTimeFormat.format(reservation.startsAt.time) + " - " +
                displayTimeFormat.format(reservation.endsAt.time)

        val args = PurchaseOptionsArguments(
            purchaseOptions = reservableSpace.purchaseOptions.orEmpty(),
            screenName = "Reservation Payment",
            purchaseType = R.string.purchase_options_price_display_reservation,
            line1 = reservableSpace.name.orEmpty(),
            line2 = displayTime,
            line3 = null,
            paymentMethod = reservableSpace.paymentMethod,
            completeAction = R.string.bs_payment_button_reserve
        )
        val fragment = PurchaseOptionsFragment.newInstance(args)

        // The option chosen on the sheet is submitted together with the reservation captured here.
        fragment.onOptionSelected = { option ->
            submitReservation(reservation, option)
        }

        // Show it up!
        supportFragmentManager.beginTransaction().apply {
            // Added over the calendar in fragmentContainer under the tag the other methods search
            // for; the back-stack entry lets Back or the up arrow close it.
            add(R.id.fragmentContainer, fragment, "FRAG_TAG_RESERVATION_PAYMENT")
            addToBackStack("reservation_payment")
            commit()
        }
    }

    /**
     * Runs every check rather than stopping at the first failure, queuing one toast per failed
     * rule, and returns false if any rule failed.
     */
    private fun validateReservation(reservation: Reservation): Boolean {
        val startTime = reservation.startsAt
        val endTime = reservation.endsAt
        // Both hours are asserted non-null; duration is their difference and is compared with
        // maxReservationTime in the same units.
        val startHour = reservation.startHour!!
        val endHour = reservation.endHour!!
        val duration = endHour - startHour

        var valid = true

        // Uses a strict comparison, so an end equal to the start passes this check.
        if (endTime.getTimeInMillis() < startTime.getTimeInMillis()) {
            Toast.makeText(this, "End time is before start time", Toast.LENGTH_SHORT).show()
            valid = false
        }

        val maxReservationTime = reservableSpace.maxReservationTime
        // A null maximum means the space sets no length limit.
        if (maxReservationTime != null && duration > maxReservationTime.toDouble()) {
            Toast.makeText(this, "Reservation too long", Toast.LENGTH_SHORT).show()
            valid = false
        }

        // cannot make reservation at a past time
        if (Calendar.getInstance().compareTo(startTime) > 0) {
            Toast.makeText(this, "Start time is in the past", Toast.LENGTH_SHORT).show()
            valid = false
        }

        // validate for existing reservations
        for (_reservation in reservations) {
            val _startTime = _reservation.startsAt
            val startTimeCompareYear = _startTime.get(Calendar.YEAR) == startTime.get(Calendar.YEAR)
            val startTimeCompareMonth =
                _startTime.get(Calendar.MONTH) == startTime.get(Calendar.MONTH)
            val startTimeCompareDay =
                _startTime.get(Calendar.DAY_OF_MONTH) == startTime.get(Calendar.DAY_OF_MONTH)

            if (startTimeCompareYear && startTimeCompareMonth && startTimeCompareDay) {
                // there exists some reservation on the day
                if (_reservation.userId == reservation.userId) {
                    // the user cannot make more than one reservation a day
                    Toast.makeText(
                        this, "You can't create more than one a day", Toast.LENGTH_SHORT
                    ).show()
                    valid = false
                } else {
                    // validate if the time conflicts
                    val _startHour = _reservation.startHour!!
                    val _endHour = _reservation.endHour!!

                    // Touching ends are allowed: with an existing 14–16, a new 16–17 gives isAfter
                    // true, while a new 15–17 makes both flags false and is rejected as an
                    // overlap.
                    val isBefore = startHour <= _startHour && endHour <= _startHour
                    val isAfter = startHour >= _endHour && endHour >= _endHour

                    if (!(isBefore || isAfter)) {
                        Toast.makeText(
                            this, "you cannot overlap other reservations", Toast.LENGTH_SHORT
                        ).show()
                        valid = false
                    }
                }
            }
        }

        return valid
    }

    /**
     * Overrides the name BaseActivity exposes for tracking this screen.
     */
    override val trackingName: String
        get() = "Reservable Spaces Calendar"

    // Weekview onclick
    override fun onEventClick(event: WeekViewEvent, eventRect: RectF) {}

    override fun onEmptyViewClicked(time: Calendar) {
        // Block future movers from booking if future move-in reservations are not allowed
        val currentUser = Application.getInstance().currentUser
        // Taps before the move-in date are ignored silently, with no message shown.
        if (currentUser.residencyStatus == "future" && !reservableSpace.preMoveInReservationsAllowed) {
            val movedInAt = Application.getInstance().currentUser.movedInAt
            if (movedInAt != null && time.time.before(Application.createServerDateFormat().parse(movedInAt))) {
                return
            }
        }
        val startTime = time.get(Calendar.HOUR_OF_DAY)
        // Only the hour is compared and the closing hour is exclusive: for a space open 8 to 22, a
        // tap at 21:xx proceeds and a tap at 22:xx is refused.
        if (startTime < reservableSpace.startHour || startTime >= reservableSpace.endHour) {
            Toast.makeText(
                this, reservableSpace.name + " is closed at this hour.", Toast.LENGTH_LONG
            ).show()
            return
        }

        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Any earlier picker is removed in the same transaction that shows the new one, so at most
        // one picker is open; the back-stack entry lets Back close it.
        val previousDialog = fragmentManager.findFragmentByTag("dialog")
        if (previousDialog != null) {
            transaction.remove(previousDialog)
        }
        transaction.addToBackStack(null)

        // Set the default end time to be 1 hour after the start time
        val dialog = TimeRangePickerDialogFragment.newInstance(
            startTime,
            startTime + 1,
            reservableSpace.startHour,
            reservableSpace.endHour
        )
        dialog.setButtonText("Reserve")
        dialog.setPositiveClickListener(View.OnClickListener {
            // Cloning keeps the tapped date and leaves the calendar passed in by WeekView
            // unchanged, while only the hour and minute are replaced.
            val startsAt = time.clone() as Calendar
            val endsAt = time.clone() as Calendar
            startsAt[Calendar.HOUR_OF_DAY] = dialog.startHour
            startsAt[Calendar.MINUTE] = dialog.startMinute
            endsAt[Calendar.HOUR_OF_DAY] = dialog.endHour
            endsAt[Calendar.MINUTE] = dialog.endMinute

            val currentUserId = Application.getInstance().currentUser.id
            val reservation = Reservation(
                reservableSpace,
                currentUserId,
                startsAt,
                endsAt
            )

            // When validation fails the dialog stays open so the user can adjust the range; it is
            // dismissed only before a valid reservation is handled.
            if (validateReservation(reservation)) {
                dialog.dismiss()
                handleReservation(reservation)
            }
        })
        dialog.show(transaction, "dialog")
    }

    // Weekview month change
    override fun onMonthChange(year: Int, month: Int): List<WeekViewEvent> {
        // The month argument is one-based while Calendar.MONTH is zero-based, hence the minus one;
        // if today's Calendar.MONTH is 2, a call for month 2 gives 1 < 2 and returns nothing,
        // while month 3 loads events.
        if (year < today.get(Calendar.YEAR) ||
            (year == today.get(Calendar.YEAR) && month - 1 < today.get(Calendar.MONTH))
        ) {
            return ArrayList()
        }

        val newEvents: MutableList<WeekViewEvent> = ArrayList()
        for (reservation in reservations) {
            val startTime = reservation.startsAt
            val endTime = reservation.endsAt
            // Each reservation is placed by its start month alone, so one that runs past the end
            // of a month is loaded only with its start month.
            if (startTime.get(Calendar.YEAR) != year || startTime.get(Calendar.MONTH) != month - 1) {
                continue
            }

            // Every event gets id 0 and an empty name, which is replaced by the formatted title
            // below.
            val event = WeekViewEvent(
                0,
                "",
                startTime,
                endTime
            )
            // Locale.US keeps the AM/PM marker fixed, and lowercasing gives text like "2:00pm".
            val displayTimeFormat = SimpleDateFormat("h:mma", Locale.US)
            val startTimeStr = displayTimeFormat.format(startTime.time).toLowerCase()
            val endTimeStr = displayTimeFormat.format(endTime.time).toLowerCase()

            val title = getString(R.string.formatted_reservation_event_title, startTimeStr, endTimeStr)
            event.name = title

            // Color the current user's reservations as primary, and everything else in gray
            val currentUserId = Application.getInstance().currentUser.id
            // The user's own reservations use primaryColor and all others eventGrayColor, so taken
            // slots stay visible without showing who booked them.
            if (reservation.userId == currentUserId) {
                event.color = primaryColor
            } else {
                event.color = eventGrayColor
            }

            newEvents.add(event)
        }
        return newEvents
    }

    // Weekview format date in header
    override fun interpretDate(date: Calendar): String {
        // Formats header dates like "Mon 3/4", independent of the device locale.
        val dateDisplayFormat = SimpleDateFormat("E M/d", Locale.US)
        return dateDisplayFormat.format(date.time)
    }

    // Weekview format hour labels
    override fun interpretTime(hour: Int): String {
        // Hour labels use a 12-hour clock with no AM/PM marker: hour 0 becomes "12:00", 9 becomes
        // "09:00" and 13 becomes "01:00".
        val n = hour % 12
        return String.format(Locale.US, "%02d:00", if (n == 0) 12 else n)
    }

    /**
     * The up arrow behaves like Back, so it closes an open payment sheet or picker before leaving
     * the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * A single shared listener whose only job is to give the snackbar a dismiss button.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {}
    }

    companion object IntentFactory {
        fun createIntent(context: Context, reservableSpace: ReservableSpace): Intent {
            val intent = Intent(context, ReservationActivity::class.java)
            // Stored under the key that onCreate reads back with getSerializable.
            intent.putExtra("extra_reservable_space", reservableSpace)
            return intent
        }
    }
}
