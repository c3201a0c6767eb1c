/*
 * Shows one lease renewal offer and lets the resident pick a renewal term or decline it. onCreate
 * reads the offer id from the launching intent, sets up the toolbar and the OptionGroup, and binds
 * the LeaseRenewalOffersViewModel's LiveData before asking it to load the offer. The viewState
 * observer switches between spinner and content and rebuilds one option view per offer option. It
 * also reacts to success or error states by showing a dialog, opening a survey or closing the
 * screen. The loading observer disables the buttons and options while a request runs, and the two
 * button listeners pass clicks to the view model; RenewClickListener reads singleSelectifier and
 * unitNo from this activity.
 */
package com.garberen.android.ui.leaserenewaloffers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.android.ui.survey.SurveyActivity
import com.garberen.android.util.AppUtils
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.tintMenuIcons
import com.garberen.android.util.captureMessage
import com.garberen.android.util.showSnackbar
import com.garberen.android.util.toastNetworkError
import com.garberen.pennrosemanagementcontainer.R

class LeaseRenewalOfferActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Builds the intent that onCreate expects; the extra key must match the one read there, or
         * the activity finishes at once.
         */
        fun createIntent(context: Context, leaseRenewalOfferId: String): Intent {
            return Intent(context, LeaseRenewalOfferActivity::class.java)
                    .putExtra("EXTRA_LEASE_RENEWAL_OFFER_ID", leaseRenewalOfferId)
        }
    }

    override val trackingName = "Lease Renewal Offer"

    /**
     * Tracks which option view is selected; it is set in onCreate before the button listeners are
     * attached, and RenewClickListener reads it on each tap.
     */
    internal lateinit var singleSelectifier: OptionGroup<LeaseRenewalOfferOptionView>
    /**
     * Holds the loaded offer's unit number for the confirmation message; it stays unset until a
     * Loaded state arrives.
     */
    internal lateinit var unitNo: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lease_renewal_offer)

        // The safe cast yields null both when the extra is missing and when it holds a non-String
        // value, so both cases are reported and end the activity.
        val leaseRenewalOfferId = intent?.extras?.get("EXTRA_LEASE_RENEWAL_OFFER_ID") as? String
        if (leaseRenewalOfferId == null) {
            captureMessage("${javaClass.simpleName} started with invalid or missing extra EXTRA_LEASE_RENEWAL_OFFER_ID", "warning")
            finish()
            // Returning here skips the rest of setup, so no view model is created or loaded for an
            // activity that is already finishing.
            return
        }

        val toolbar = findViewById<Toolbar>(R.id.basicToolbar)!!
        toolbar.setTitle(R.string.lease_renewal_offer_title)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.inflateMenu(R.menu.activity_lease_renewal_offer)
        toolbar.menu.tintMenuIcons(ContextCompat.getColor(this, R.color.white))
        // Any menu item click opens a new message linked to this offer id; returning true marks
        // the click as handled.
        toolbar.setOnMenuItemClickListener {
            startActivity(NewMessageActivity.createIntent(this, existingLeaseRenewalOfferId = leaseRenewalOfferId))
            true
        }

        val optionsLayout = findViewById<LinearLayout>(R.id.leaseRenewalOfferOptionsLayout)!!
        singleSelectifier = OptionGroup(optionsLayout)
        // Enables the renew button only while some option is selected; a null view means the
        // selection was cleared.
        singleSelectifier.setSelectionListener(object : OptionGroup.OnSelectionChangedListener<LeaseRenewalOfferOptionView> {
            override fun onSelectionChanged(view: LeaseRenewalOfferOptionView?) {
                findViewById<Button>(R.id.leaseRenewalOfferButtonRenewLease).isEnabled = view != null
            }
        })

        // The view model is obtained for this activity, and its observers are registered before
        // loadOffer is called.
        val viewModel = ViewModelProviders.of(this).get(LeaseRenewalOffersViewModel::class.java)
        bindViewModel(viewModel)
        viewModel.loadOffer(leaseRenewalOfferId)
    }

    private fun bindViewModel(viewModel: LeaseRenewalOffersViewModel) {

        // Each state redraws the screen; a null value, as before any state has been posted, is
        // handled like Idle, showing the spinner and hiding the content.
        viewModel.viewState.observe(this, Observer { viewState ->
            when (viewState) {
                is LeaseRenewalViewState.Idle,
                null
                -> {
                    findViewById<ProgressBar>(R.id.leaseRenewalOfferLoading).visibility = View.VISIBLE
                    findViewById<ScrollView>(R.id.leaseRenewalOfferScrollView).visibility = View.GONE
                }

                is LeaseRenewalViewState.Loaded -> {
                    findViewById<ProgressBar>(R.id.leaseRenewalOfferLoading).visibility = View.GONE
                    findViewById<ScrollView>(R.id.leaseRenewalOfferScrollView).visibility = View.VISIBLE

                    // A null unit number is stored as an empty string here.
                    unitNo = viewState.leaseRenewalOffer.unitNumber.orEmpty()

                    findViewById<TextView>(R.id.leaseRenewalOfferHeaderGreeting).text =
                            getString(R.string.lease_renewal_offer_header_greeting, viewState.firstName)
                    findViewById<TextView>(R.id.leaseRenewalOfferHeaderDueByDate).text = viewState.leaseRenewalOffer.formattedDueByDate

                    findViewById<TextView>(R.id.leaseRenewalOfferDaysNotice).text =
                            getString(R.string.lease_renewal_offer_days_notice, viewState.leaseRenewalOffer.daysNotice)
                    findViewById<TextView>(R.id.leaseRenewalOfferCurrentResidency).text =
                            "Unit ${viewState.leaseRenewalOffer.unitNumber} \n ${viewState.leaseRenewalOffer.formattedResidentInUnit}"
                    findViewById<TextView>(R.id.leaseRenewalOfferCurrentRate).text =
                            getString(R.string.lease_renewal_offer_current_rate, viewState.leaseRenewalOffer.currentRate)
                    findViewById<TextView>(R.id.leaseRenewalOfferCurrentLeaseEndsDate).text =
                            getString(R.string.lease_renewal_offer_current_lease_ends_date, viewState.leaseRenewalOffer.formattedLeaseEndDate)

                    // The options are rebuilt below with nothing selected, so the renew button
                    // starts disabled until the selection listener enables it.
                    findViewById<Button>(R.id.leaseRenewalOfferButtonRenewLease).isEnabled = false

                    val optionsLayout = findViewById<LinearLayout>(R.id.leaseRenewalOfferOptionsLayout)!!
                    // Clearing first means a repeated Loaded state replaces the option list rather
                    // than appending to it.
                    optionsLayout.removeAllViews()

                    // A null options list renders no options; each option needs a non-null id and
                    // rate or the !! throws, and the month count becomes the description, e.g. 12
                    // gives "12 months".
                    viewState.leaseRenewalOffer.options.orEmpty().forEach { offerOption ->

                        val optionView = LeaseRenewalOfferOptionView(
                            context = this,
                            optionId = offerOption.id!!,
                            rate = offerOption.rate!!,
                            description = "${offerOption.numberOfMonths} months"
                        )

                        optionsLayout.addView(optionView)
                        // The layout params exist only after addView, which is why the margin is
                        // set after adding; only the bottom margin changes, to 8dp converted to
                        // pixels.
                        val params = (optionView.layoutParams as ViewGroup.MarginLayoutParams)
                        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, AppUtils.dpToPx(this, 8))
                        optionView.layoutParams = params
                    }
                }

                is LeaseRenewalViewState.SelectOptionSuccess -> {
                    // The dialog cannot be cancelled by back or outside taps, so its one button,
                    // which closes the activity, is the only way out.
                    val builder = MaterialDialog(this)
                    builder.title(text = "Thanks for letting us know")
                    builder.message(text = viewState.confirmationMessage)
                    builder.cancelable(false)
                    builder.positiveButton(R.string.done) { finish() }
                    builder.show()
                }

                is LeaseRenewalViewState.DoNotRenewSuccess -> {
                    // Declining opens the survey named by the view state and closes this screen,
                    // so going back does not return to the offer.
                    startActivity(SurveyActivity.createIntent(this, viewState.surveyId))
                    finish()
                }

                is LeaseRenewalViewState.ErrorLoading -> {
                    // A load failure shows a network error toast and closes the screen, since
                    // there is no offer to display.
                    toastNetworkError(viewState.message)
                    finish()
                }

            }
        })

        // While loading, both buttons and every option view are disabled; afterwards renew is
        // re-enabled only if an option is still selected, e.g. loading=false with no selection
        // leaves renew off but do-not-renew on.
        viewModel.loading.observe(this, Observer { loading ->
            findViewById<ProgressBar>(R.id.leaseRenewalOfferLoading).visibility =
                    if (loading) View.VISIBLE else View.GONE
            val online = !loading
            val notNull: Boolean = singleSelectifier.selectedOption != null
            findViewById<Button>(R.id.leaseRenewalOfferButtonRenewLease).isEnabled = online && notNull
            findViewById<Button>(R.id.leaseRenewalOfferButtonDoNotRenew).isEnabled = online
            // Each child of the options layout is one of the option views built in the Loaded
            // branch.
            findViewById<LinearLayout>(R.id.leaseRenewalOfferOptionsLayout).children.forEach {
                it.isEnabled = online
            }
        })

        // Each message emitted by the view model is shown as a snackbar on the coordinator layout.
        viewModel.messageEvent.observe(this, Observer { message ->
            val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.leaseRenewalOfferCoordinatorLayout)
            showSnackbar(coordinatorLayout, message)
        })


        // Both listeners get a 500 ms minimum interval for DebouncedClickListener; renew first
        // confirms the selection in a dialog, while do-not-renew calls the view model directly.
        findViewById<Button>(R.id.leaseRenewalOfferButtonRenewLease).setOnClickListener(
            RenewClickListener(
                delayMillis = 500,
                minIntervalMillis = 500,
                activity = this,
                viewModel = viewModel
            )
        )

        findViewById<Button>(R.id.leaseRenewalOfferButtonDoNotRenew).setOnClickListener(
            DoNotRenewClickListener(
                delayMillis = 500,
                minIntervalMillis = 500,
                viewModel = viewModel
            )
        )
    }
}
