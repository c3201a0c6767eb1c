/*
 * Lists reservable spaces and routes a tapped space to the right place: a move-in notice, a phone
 * call, a payment web page or a reservation screen. The activity and ReservablesFragment obtain
 * the same ReservablesViewModel through ViewModelProviders.of on this activity, so loading and
 * error state shared there drives the spinner and toasts here. onCreate adds the list fragment to
 * the back stack, and onBackPressed relies on that entry to decide when to close. An overnight
 * reservation finishing with RESULT_OK also closes this screen.
 */
package com.garberen.android.ui.reservations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.Application
import com.garberen.android.model.ReservableSpace
import com.garberen.android.ui.events.WebViewFragment
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.PhoneUtils
import com.garberen.android.util.toast
import com.garberen.android.util.toastNetworkError
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.activity_reservable_space.*

class ReservableSpacesActivity : BaseActivity(), ReservablesFragment.ReservableSpaceClickListener {
    // The tracking name is empty and shouldTrackScreen returns false.
    override val trackingName: String
        get() = ""
    override fun shouldTrackScreen(): Boolean = false

    // A null or false loading value hides the spinner; only true shows it.
    private fun bindViewModel(viewModel: ReservablesViewModel) {
        viewModel.isLoading
            .observe(this, Observer { isLoading ->
                reservableSpacesLoading.visibility = if (isLoading == true) View.VISIBLE else View.GONE
            })

        viewModel.errorEvent
            .observe(this, Observer { errorEvent -> toastNetworkError(errorEvent) })
    }

    // Checks run in order and the first match wins. For example, a "future" resident with
    // movedInAt null tapping a space whose preMoveInReservationsAllowed is false gets the dialog
    // and nothing else. If movedInAt is set, the same tap falls through to the phone or
    // reservation checks.
    override fun onReservableSpaceClick(reservableSpace: ReservableSpace) {
        val currentUser = Application.getInstance().currentUser
        if (currentUser.residencyStatus == "future" &&
                currentUser.movedInAt == null &&
                !reservableSpace.preMoveInReservationsAllowed) {
            MaterialDialog(this).apply {
                message(R.string.without_move_in_date_reservation_after_move_in_date)
                // Inside apply, this is the dialog being built, so the OK button dismisses that
                // same dialog.
                positiveButton(R.string.ok, click = DismissDialogAction(this))
            }.show()
            return
        }

        // Spaces that disallow resident reservations have no in-app flow; the user is sent to the
        // space's phone number instead.
        if (reservableSpace.disallowResidentReservations) {
            dialOrCopyPhone(reservableSpace)
        } else {
            openReservationFlow(reservableSpace)
        }
    }

    private fun dialOrCopyPhone(space: ReservableSpace) {
        // On devices without phone capability, the number is copied to the clipboard and a toast
        // says so.
        if (PhoneUtils.hasPhoneCapability(this)) {
            startActivity(PhoneUtils.makeDialIntent(space.phone))
        } else {
            PhoneUtils.copyPhoneNumberToClipboard(this, space.phone)
            toast(R.string.phone_number_copied_to_clipboard)
        }
    }

    private fun openReservationFlow(space: ReservableSpace) {
        // Copied to a local val so the isNullOrEmpty check smart-casts it to a non-null String for
        // newInstance.
        val cannotPurchaseUrl = space.cannotPurchaseUrl
        // A mindbodyClientOnly space with a non-empty URL shows the web page in place of the list.
        // It goes on the back stack so back returns to the list; with a null or empty URL it falls
        // through to the normal flows.
        if (space.mindbodyClientOnly && !cannotPurchaseUrl.isNullOrEmpty()) {
            val fragment = WebViewFragment.newInstance(cannotPurchaseUrl,
                "Reservation Payment Required Nonmember")

            supportFragmentManager
                .beginTransaction()
                .replace(R.id.reservableSpacesContent, fragment, "FRAG_TAG_PAYMENT_REQUIRED")
                .addToBackStack("reservation_payment_required")
                .commit()
            return
        }

        if (space.overnightSpace) {
            val intent = OvernightReservationActivity.createIntent(this, space)
            // Request code 100 lets onActivityResult recognise the overnight flow; the standard
            // flow is started without expecting a result.
            startActivityForResult(intent, 100)
        } else {
            val intent = ReservationActivity.createIntent(this, space)
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK from the overnight flow closes this screen; cancelled or other results
        // keep the list open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            finish()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    // Back first walks the payment page's web history. With one back stack entry left, only the
    // list remains, so the activity finishes instead of popping to an empty container. With the
    // list and the payment page, the count is 2, so super pops the payment page.
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentByTag("FRAG_TAG_PAYMENT_REQUIRED")
                as? WebViewFragment
        if (currentFragment != null && currentFragment.canGoBack()) {
            currentFragment.goBack()
        } else {
            if (supportFragmentManager.backStackEntryCount == 1) {
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservable_space)

        toolbar.setTitle(R.string.activity_title_reservable_spaces)
        // The toolbar's navigation icon goes through the same back logic as the hardware button.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val viewModel = ViewModelProviders.of(this).get(ReservablesViewModel::class.java)
        bindViewModel(viewModel)

        // On recreation the fragment manager restores the existing fragment, so it is added only
        // on first creation.
        if (savedInstanceState == null) {
            val fragment = ReservablesFragment.newInstance()
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.reservableSpacesContent, fragment, "FRAG_TAG_RESERVABLES")
                .addToBackStack("reservables")
                .commit()
        }
    }

    // Wraps the dialog so the button callback dismisses it.
    private class DismissDialogAction(private val dialog: MaterialDialog) : (MaterialDialog) -> Unit {
        override fun invoke(it: MaterialDialog) {
            dialog.dismiss()
        }
    }

    companion object Launcher {
        fun createIntent(context: Context): Intent = Intent(context,
                ReservableSpacesActivity::class.java)
    }
}
