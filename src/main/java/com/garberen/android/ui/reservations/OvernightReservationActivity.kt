/*
 * Runs the screen for booking a reservable space over several nights: the user picks a check-in
 * date and a checkout date, then books, paying first through a purchase-options sheet when the
 * space requires it. onCreate reads the space from the intent, builds the toolbar and date
 * pickers, and fetches existing reservations; when they arrive, setupPickers runs again so booked
 * days can be disabled. Picking a start date rebuilds and bounds the end picker, and picking a
 * checkout date stores the night before it as endDate. onBookClicked either submits directly or
 * opens the payment fragment, whose selection calls submitReservation with the chosen option.
 */
package com.garberen.android.ui.reservations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.garberen.android.Application
import com.garberen.android.model.PurchaseOption
import com.garberen.android.model.ReservableSpace
import com.garberen.android.model.Reservation
import com.garberen.android.network.MessageResponse
import com.garberen.android.api.GetReservationsRequest
import com.garberen.android.api.ReservationApi
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsArguments
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsFragment
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.exclusiveRangeTo
import com.garberen.android.util.getThemedColor
import com.garberen.android.util.inclusiveRangeTo
import com.garberen.android.util.sameDayAs
import com.garberen.android.util.setItemsVisibility
import com.garberen.android.util.toast
import com.garberen.android.util.toastText
import com.garberen.pennrosemanagementcontainer.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import okhttp3.ResponseBody

class OvernightReservationActivity : BaseActivity() {

    private lateinit var startDatePicker: DatePickerDialog
    private lateinit var endDatePicker: DatePickerDialog
    private lateinit var reservableSpace: ReservableSpace
    /**
     * Both dates are null until picked or restored; endDate holds the last night stayed, one day
     * before the checkout day shown to the user.
     */
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null
    /**
     * Gate clicks on the date fields; the start gate opens at the end of setupPickers, the end
     * gate only once a start date has been applied, so the end picker cannot open before a start
     * date exists.
     */
    private var startPickerEnabled = false
    private var endPickerEnabled = false

    /**
     * Starts empty and is replaced once loadReservations gets a result; the picker setup and the
     * checkout limits in applyStartDate read it.
     */
    private var reservations = listOf<Reservation>()

    private val coordinatorLayout by lazy { findViewById<ViewGroup>(R.id.overnightReservationCoordinatorLayout) }

    private val apiService: ReservationApi by lazy { ReservationApi.instance }

    override val trackingName = "Reservable Spaces Overnight"

    /**
     * The payment fragment is the only entry this screen puts on the back stack, so once it is
     * popped the toolbar items hidden by showPaymentOptions are shown again.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (supportFragmentManager.backStackEntryCount == 0) {
            findViewById<Toolbar>(R.id.basicToolbar).menu.setItemsVisibility(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overnight_reservation)

        // A missing extra finishes the activity and returns before any view setup that would read
        // reservableSpace.
        reservableSpace = intent.extras?.getSerializable("extra_reservable_space")
            ?.let { it as ReservableSpace } ?: run {
            finish()
            return
        }

        findViewById<Toolbar>(R.id.basicToolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // The menu must be inflated before setBookItemEnabled runs below, because that method
        // looks up the book item in this menu.
        findViewById<Toolbar>(R.id.basicToolbar).inflateMenu(R.menu.activity_overnight_reservation)
        findViewById<Toolbar>(R.id.basicToolbar).setOnMenuItemClickListener {
            onBookClicked()
            true
        }
        findViewById<Toolbar>(R.id.basicToolbar).title = reservableSpace.name
        findViewById<TextView>(R.id.checkinHourText).text = reservableSpace.checkinHour
        findViewById<TextView>(R.id.checkoutHourText).text = reservableSpace.checkoutHour

        // Pickers are built at once with an empty reservation list so the fields work while the
        // fetch runs; loadReservations builds them again with the real data.
        setupPickers()
        loadReservations()

        savedInstanceState?.run {
            // Long.MIN_VALUE is the sentinel that onSaveInstanceState writes for a date that was
            // never set, so only real timestamps are restored.
            val savedStartDate = this.getLong("state_key_start_date", Long.MIN_VALUE)
            val savedEndDate = this.getLong("state_key_end_date", Long.MIN_VALUE)
            if (savedStartDate > Long.MIN_VALUE) {
                startDate = Calendar.getInstance()
                startDate?.time = Date(savedStartDate)
                updateStartDateText()
            }
            if (savedEndDate > Long.MIN_VALUE) {
                endDate = Calendar.getInstance()
                endDate?.time = Date(savedEndDate)
                updateEndDateText()
            }
        }
        // Booking stays disabled until both dates exist, on first launch as well as after a
        // restore.
        setBookItemEnabled(startDate != null && endDate != null)

        (supportFragmentManager.findFragmentByTag("FRAG_TAG_RESERVATION_PAYMENT") as? PurchaseOptionsFragment)?.run {
            // A payment fragment restored by the system lacks the onOptionSelected callback, which
            // showPaymentOptions assigns at runtime, so it is removed and the user opens it again
            // from the book item.
            supportFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            putLong("state_key_start_date", startDate?.timeInMillis ?: Long.MIN_VALUE)
            putLong("state_key_end_date", endDate?.timeInMillis ?: Long.MIN_VALUE)
        }
        super.onSaveInstanceState(outState)
    }

    private fun onBookClicked() {
        // The payment sheet is shown only when both flags are true; any other combination books at
        // once with no purchase option.
        if (reservableSpace.mindbodyClientOnly && reservableSpace.paymentRequired) {
            showPaymentOptions()
        } else {
            submitReservation()
        }
    }

    private fun submitReservation(purchaseOption: PurchaseOption? = null) {
        // Returns without a request if either date is missing; the book item is normally disabled
        // in that case anyway.
        val start = startDate ?: return
        val end = endDate ?: return
        // Disabled while the request is in flight so repeated taps send one booking; both
        // callbacks enable it again.
        setBookItemEnabled(false)

        val dates = mutableListOf<Date>()
        var date = start.clone() as Calendar
        // Collects one date per night from start to endDate inclusive, e.g. start Mar 1 and
        // endDate Mar 3 (checkout Mar 4) gives Mar 1, Mar 2, Mar 3.
        while (date.time.before(end.time) || date.time == end.time) {
            dates.add(date.time)
            date.add(Calendar.DATE, 1)
        }

        // The !! throws if the space has no id.
        val overnightReservation = ReservationApi.OvernightReservation(
            reservableSpaceId = reservableSpace.id!!,
            dates = dates,
            purchaseOptionId = purchaseOption?.id
        )
        val overnightReservationRequest = ReservationApi.OvernightReservationRequest(
            overnightReservation = overnightReservation
        )

        apiService.createOvernightReservation(overnightReservationRequest)
            .enqueue(object : Callback<ResponseBody> {
                // Lets the user close the payment sheet again, if one is showing, so they can
                // retry or leave after a network error.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setBookItemEnabled(true)
                    t.printStackTrace()
                    toast(R.string.network_error_text)
                    (supportFragmentManager.findFragmentByTag("FRAG_TAG_RESERVATION_PAYMENT") as? PurchaseOptionsFragment)
                        ?.makePaymentSheetCancelable()
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    setBookItemEnabled(true)
                    // The raw body is converted to a MessageResponse by hand; a missing body
                    // leaves json null and is handled as a failure.
                    val json = response.body()
                        ?.let { MessageResponse.responseConverter().convert(it) as MessageResponse }

                    // Success needs an HTTP success code and the server's own success flag;
                    // RESULT_OK tells the caller a booking was made.
                    if (response.isSuccessful && json != null && json.success) {
                        setResult(Activity.RESULT_OK)
                        finish()
                        toast(R.string.overnight_reservation_message_reservation_success)
                    } else {
                        // Prefers the server's message and falls back to the generic network error
                        // text.
                        val message = json?.message ?: getString(R.string.network_error_text)
                        toastText(message)
                    }
                }
            })
    }

    private fun setBookItemEnabled(enabled: Boolean) {
        val bookItem = findViewById<Toolbar>(R.id.basicToolbar).menu.findItem(R.id.menuItemBookReservation)
        bookItem.isEnabled = enabled
    }

    private fun loadReservations() {
        // The callback stores the list and rebuilds both pickers so disabled and highlighted days
        // reflect it.
        GetReservationsRequest.fetchReservations(reservableSpace, coordinatorLayout) { reservations ->
            this.reservations = reservations
            setupPickers()
        }
    }

    /**
     * Both pickers open on today and allow dates up to one year ahead; the start picker's minimum
     * may be moved later for future residents below.
     */
    private fun setupPickers() {
        val currentCalendar = Calendar.getInstance()
        val year = currentCalendar.get(Calendar.YEAR)
        val month = currentCalendar.get(Calendar.MONTH)
        val day = currentCalendar.get(Calendar.DAY_OF_MONTH)
        val maxCalendar = Calendar.getInstance().also {
            it.add(Calendar.YEAR, 1)
        }
        val colorPrimary = getThemedColor(R.attr.colorPrimary)

        startDatePicker = DatePickerDialog.newInstance(
            { _, startYear, startMonth, startDay ->
                val calendar = Calendar.getInstance()
                calendar.set(startYear, startMonth, startDay)
                applyStartDate(calendar)
            },
            year,
            month,
            day
        )
        startDatePicker.setTitle(getString(R.string.overnight_reservation_dialog_title_start_date))
        startDatePicker.setVersion(DatePickerDialog.Version.VERSION_2)
        startDatePicker.dismissOnPause(true)
        startDatePicker.setAccentColor(colorPrimary)

        val freeMoveInUser = reservableSpace.preMoveInReservationsAllowed
        val resident = Application.getInstance().currentUser
        // Future residents start no earlier than their move-in date unless the space allows earlier reservations.
        val minProjectionStartDate = if (resident.residencyStatus == "future" && !freeMoveInUser) {
            // True only when a future resident without early access is viewing before their
            // move-in date; after that date the normal minimum of today holds.
            currentCalendar.time < Application.createServerDateFormat().parse(resident.movedInAt)
        } else false

        minProjectionStartDate.let {
            // Moves the start picker's minimum to the move-in date; year, month and day were read
            // earlier, so the picker still opens on today's date.
            if (it) currentCalendar.time = Application.createServerDateFormat().parse(resident.movedInAt)
        }

        startDatePicker.setMinDate(currentCalendar)
        startDatePicker.setMaxDate(maxCalendar)
        val onStartDateClick = View.OnClickListener {
            if (startPickerEnabled) {
                startPickerEnabled = false
                // Closes the gate for 500 ms so two quick taps on the field or its icon show the
                // dialog once.
                it.postDelayed(reenableStartPicker, 500)
                startDatePicker.show(supportFragmentManager, "StartDatePicker")
            }
        }
        findViewById<TextInputEditText>(R.id.startDate).setOnClickListener(onStartDateClick)
        findViewById<ImageView>(R.id.startDateButton).setOnClickListener(onStartDateClick)

        endDatePicker = DatePickerDialog.newInstance(
            { _, endYear, endMonth, endDay ->
                val calendar = Calendar.getInstance()
                calendar.set(endYear, endMonth, endDay)
                applyEndDate(calendar)
            },
            year,
            month,
            day
        )
        endDatePicker.setTitle(getString(R.string.overnight_reservation_dialog_title_end_date))
        endDatePicker.setVersion(DatePickerDialog.Version.VERSION_2)
        endDatePicker.dismissOnPause(true)
        endDatePicker.setAccentColor(colorPrimary)
        val onEndDateClick = View.OnClickListener { view ->
            if (endPickerEnabled) {
                endPickerEnabled = false
                view.postDelayed(reenableEndPicker, 500)
                endDatePicker.show(supportFragmentManager, "EndDatePicker")
            }
        }
        findViewById<TextInputEditText>(R.id.endDate).setOnClickListener(onEndDateClick)
        findViewById<ImageView>(R.id.endDateButton).setOnClickListener(onEndDateClick)

        val user = Application.getInstance().currentUser
        val myUserId = user.id
        // Days of every reservation, including the user's own, are disabled on the start picker,
        // each built with exclusiveRangeTo; the fold joins the per-reservation lists into one
        // array.
        val reservedDates = reservations
            .map { it.startsAt exclusiveRangeTo it.endsAt }
            .fold(mutableListOf<Calendar>()) { acc, dates -> acc.addAll(dates); acc }
            .toTypedArray()
        startDatePicker.setDisabledDays(reservedDates)

        // Only the current user's reservations are highlighted, on both pickers, without being
        // disabled by this step.
        val myReservations = reservations.filter { it.userId == myUserId }
            .map { it.startsAt exclusiveRangeTo it.endsAt }
            .fold(mutableListOf<Calendar>()) { acc, dates -> acc.addAll(dates); acc }
            .toTypedArray()
        startDatePicker.setHighlightedDays(myReservations)
        endDatePicker.setHighlightedDays(myReservations)

        // Only the start picker is opened here; endPickerEnabled is left unchanged.
        startPickerEnabled = true
    }

    /**
     * Rebuilds the end picker from scratch so the limits applied for an earlier start date are
     * dropped; applyStartDate calls it first and then sets the new limits.
     */
    private fun setupEndPicker() {
        val currentCalendar = Calendar.getInstance()
        val year = currentCalendar.get(Calendar.YEAR)
        val month = currentCalendar.get(Calendar.MONTH)
        val day = currentCalendar.get(Calendar.DAY_OF_MONTH)
        val maxCalendar = Calendar.getInstance().also {
            it.add(Calendar.YEAR, 1)
        }
        val colorPrimary = getThemedColor(R.attr.colorPrimary)

        endDatePicker = DatePickerDialog.newInstance(
            { _, endYear, endMonth, endDay ->
                val calendar = Calendar.getInstance()
                calendar.set(endYear, endMonth, endDay)
                applyEndDate(calendar)
            },
            year,
            month,
            day
        )
        endDatePicker.setTitle(getString(R.string.overnight_reservation_dialog_title_end_date))
        endDatePicker.setVersion(DatePickerDialog.Version.VERSION_2)
        endDatePicker.dismissOnPause(true)
        endDatePicker.setAccentColor(colorPrimary)
        val onEndDateClick = View.OnClickListener { view ->
            if (endPickerEnabled) {
                endPickerEnabled = false
                view.postDelayed(reenableEndPicker, 500)
                endDatePicker.show(supportFragmentManager, "EndDatePicker")
            }
        }
        findViewById<TextInputEditText>(R.id.endDate).setOnClickListener(onEndDateClick)
        findViewById<ImageView>(R.id.endDateButton).setOnClickListener(onEndDateClick)

        val user = Application.getInstance().currentUser
        val myUserId = user.id
        // Highlights the user's reservations with inclusiveRangeTo, where setupPickers used
        // exclusiveRangeTo for the same list.
        val myReservations = reservations.filter { it.userId == myUserId }
            .map { it.startsAt inclusiveRangeTo it.endsAt }
            .fold(mutableListOf<Calendar>()) { acc, dates -> acc.addAll(dates); acc }
            .toTypedArray()
        endDatePicker.setHighlightedDays(myReservations)
    }

    // Re-enable the date fields shortly after a picker was opened, so quick double taps open it only once
    private val reenableStartPicker = Runnable { startPickerEnabled = true }

    /**
     * Posted 500 ms after the end picker opens, like the start one above.
     */
    private val reenableEndPicker = Runnable { endPickerEnabled = true }

    /**
     * Picking a start date resets the end to the same day, so a stay of one night is booked unless
     * a checkout date is picked next.
     */
    private fun applyStartDate(calendar: Calendar) {
        setupEndPicker()
        this.startDate = calendar
        updateStartDateText()

        this.endDate = calendar.clone() as Calendar
        updateEndDateText()

        val minEndDate = calendar.clone() as Calendar
        minEndDate.add(Calendar.DATE, 1)
        // The end picker now opens on the day after the start date, the earliest possible
        // checkout.
        endDatePicker.initialize(
            { _, endYear, endMonth, endDay ->
                val endCalendar = Calendar.getInstance()
                endCalendar.set(endYear, endMonth, endDay)
                applyEndDate(endCalendar)
            },
            minEndDate.get(Calendar.YEAR),
            minEndDate.get(Calendar.MONTH),
            minEndDate.get(Calendar.DATE)
        )

        // Replaces the user's highlighted reservations on the end picker with the chosen start
        // date.
        endDatePicker.setHighlightedDays(listOf(calendar).toTypedArray())

        // Checkout dates run up to the next reservation's start or the maximum number of nights
        val maxNights = reservableSpace.maxNights
        val selectableCheckoutDates = mutableListOf<Calendar>()
        var date = minEndDate.clone() as Calendar
        // Each pass adds one checkout date and stops after adding a date on which another
        // reservation starts, since checking out on that day is allowed; e.g. start Mar 1 and
        // maxNights 3 gives Mar 2, Mar 3, Mar 4, but a reservation starting Mar 3 cuts the list to
        // Mar 2 and Mar 3. A maxNights below 1 leaves the list empty.
        for (night in 1..maxNights) {
            val reservationRange = reservations.firstOrNull { it.startsAt sameDayAs date }
            selectableCheckoutDates.add(date.clone() as Calendar)
            date.add(Calendar.DAY_OF_YEAR, 1)
            if (reservationRange != null) {
                break
            }
        }
        endDatePicker.setSelectableDays(selectableCheckoutDates.toTypedArray())

        // Opens the end field and the book item, since the default one-night stay can already be
        // booked.
        endPickerEnabled = true
        setBookItemEnabled(true)
    }

    private fun applyEndDate(calendar: Calendar) {
        // The picked date is the checkout day; the stored end date is the last night
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        // E.g. a checkout of Mar 4 stores Mar 3, the last night submitReservation includes.
        this.endDate = calendar
        updateEndDateText()
        setBookItemEnabled(true)
    }

    private fun updateStartDateText() {
        // Uses the shared "MMM d, yyyy" format from the companion object.
        findViewById<EditText>(R.id.startDate).setText(dateFormat.format(startDate?.time))
    }

    private fun updateEndDateText() {
        // Shows the checkout day, one after the stored last night; callers set endDate before
        // calling, as the !! requires.
        val displayedDateEnd = endDate!!.clone() as Calendar
        displayedDateEnd.add(Calendar.DAY_OF_YEAR, 1)
        findViewById<TextInputEditText>(R.id.endDate).setText(dateFormat.format(displayedDateEnd.time))
    }

    private fun showPaymentOptions() {
        val startDate = startDate ?: return
        val endDate = endDate ?: return

        // Builds the sheet's second line, e.g. "Mar 1 - Mar 4" for nights Mar 1 to Mar 3.
        val dateFormat = SimpleDateFormat("MMM d")
        val dateString = with (dateFormat) {
            val dateToDisplay = Calendar.getInstance()
            dateToDisplay.time = startDate.time
            val startString = format(dateToDisplay.time)
            dateToDisplay.time = endDate.time
            // The end date is the last night; show the checkout day after it
            dateToDisplay.add(Calendar.DATE, 1)
            val endString = format(dateToDisplay.time)
            "$startString - $endString"
        }

        val args = PurchaseOptionsArguments(
            purchaseOptions = reservableSpace.purchaseOptions.orEmpty(),
            screenName = "Reservation Payment",
            purchaseType = R.string.purchase_options_price_display_reservation,
            line1 = reservableSpace.name.orEmpty(),
            line2 = dateString,
            line3 = null,
            paymentMethod = reservableSpace.paymentMethod,
            completeAction = R.string.bs_payment_button_reserve
        )
        // The chosen purchase option is passed to submitReservation, whose callbacks then close
        // this activity on success or make the sheet cancelable on failure.
        val fragment = PurchaseOptionsFragment.newInstance(args).apply {
            onOptionSelected = { option -> submitReservation(option) }
        }
        // Added to the back stack so the back key closes the sheet; the tag is how onCreate and
        // the failure callback find it again.
        supportFragmentManager.beginTransaction()
            .add(R.id.overnightReservationContent, fragment, "FRAG_TAG_RESERVATION_PAYMENT")
            .addToBackStack("reservation_payment")
            .commit()
        // Hides the toolbar items, including book, while the sheet is open; onBackPressed shows
        // them once the back stack is empty.
        findViewById<Toolbar>(R.id.basicToolbar).menu.setItemsVisibility(false)
    }

    companion object {
        /**
         * One formatter shared by every instance of the activity.
         */
        private val dateFormat = SimpleDateFormat("MMM d, yyyy")

        /**
         * The extra key must match the one onCreate reads, or the activity finishes right away.
         */
        fun createIntent(context: Context, reservableSpace: ReservableSpace) =
            Intent(context, OvernightReservationActivity::class.java)
                .putExtra("extra_reservable_space", reservableSpace)
    }
}
