/*
 * Shows a menu of resident actions, hides each action whose feature the current user lacks, and
 * sends a tap on an action to the screen that handles it. onCreate inflates the layout and puts
 * the user's first name in the toolbar title. It then sets each action view's visibility from a
 * feature key and makes this activity the click listener of every IWantToActionView directly
 * inside the actions layout. onClick switches on the tapped view's action type, opens the matching
 * activity or URL, and then finishes this menu. Only the residency-status rejections return early,
 * which keeps the menu open behind a dialog.
 */
package com.garberen.android.ui.home.iwantto

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.Application
import com.garberen.android.ui.authorizedentrants.NewAuthorizedEntrantActivity
import com.garberen.android.ui.authorizedentrants.NewVisitorActivity
import com.garberen.android.ui.home.bulletin.CreateCommunityPostActivity
import com.garberen.android.ui.maintenancerequests.MaintenanceRequestActivity
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.android.ui.payments.ClickPayActivity
import com.garberen.android.ui.payments.PaymentActivity
import com.garberen.android.ui.pets.PetsActivity
import com.garberen.android.ui.reservations.ReservableSpacesActivity
import com.garberen.android.ui.views.IWantToActionView
import com.garberen.android.ui.views.IWantToActionView.ActionType.*
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.captureMessage
import com.garberen.pennrosemanagementcontainer.R

/**
 * Only the action views in iWantToActionsLayout get this listener, so every view passed to onClick
 * is an IWantToActionView.
 */
class IWantToActivity : BaseActivity(), View.OnClickListener {

    override val trackingName: String = "Actions"

    companion object {
        /**
         * Builds a plain explicit intent with no extras, because onCreate reads everything it
         * needs from Application.
         */
        fun newIntent(context: Context) : Intent {
            return Intent(context, IWantToActivity::class.java)
        }
    }

    override fun onClick(v: View) {
        // The cast holds because onCreate registers this listener only on IWantToActionView
        // children. The action can still be null, and the null branch below handles that case.
        val action = (v as IWantToActionView).action
        when (action) {
            BULLETIN -> {
                startActivity(CreateCommunityPostActivity.createIntent(this))
            }
            MAINTENANCE_REQUEST -> {
                val user = Application.getInstance().currentUser
                // Future residents aren't allowed to submit maintenance requests
                if (user.residencyStatus == "future") {
                    val dialog = MaterialDialog(this)
                    dialog.message(R.string.iwt_future_resident_error_msg)
                    dialog.positiveButton(R.string.ok)
                    dialog.show()
                    // Returning here skips finish(), so the menu stays open under the dialog and
                    // the user can pick another action.
                    return
                }
                startActivity(MaintenanceRequestActivity.createIntent(this))
            }
            RESERVATION -> {
                startActivity(ReservableSpacesActivity.createIntent(this))
            }
            REGISTER_PET -> {
                startActivity(PetsActivity.createIntent(this))
            }
            VISITOR -> {
                val user = Application.getInstance().currentUser
                // Future residents aren't allowed to register visitors
                if (user.residencyStatus == "future") {
                    val dialog = MaterialDialog(this)
                    dialog.message(R.string.iwt_future_resident_error_msg)
                    dialog.positiveButton(R.string.ok)
                    dialog.show()
                    return
                }
                startActivity(NewVisitorActivity.createIntent(this))
            }
            AUTHORIZED_ENTRANT -> {
                val user = Application.getInstance().currentUser
                // Future residents aren't allowed to register authorized entrants
                if (user.residencyStatus == "future") {
                    val dialog = MaterialDialog(this)
                    dialog.message(R.string.iwt_future_resident_error_msg)
                    dialog.positiveButton(R.string.ok)
                    dialog.show()
                    return
                }
                startActivity(NewAuthorizedEntrantActivity.createIntent(this))
            }
            NATIVE_PAYMENTS -> {
                startActivity(PaymentActivity.createIntent(this))
            }
            PAYMENT -> {
                val user = Application.getInstance().currentUser
                // The user's clickpayRedirectUrl is handed to ClickPayActivity through its intent.
                startActivity(ClickPayActivity.createIntent(this, user.clickpayRedirectUrl))
            }
            PAYMENTS_PORTAL -> {
                val paymentsPortalUrl = Application.getInstance().building.paymentsPortalUrl
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(paymentsPortalUrl))
                // resolveActivity returns null when no installed app can handle ACTION_VIEW for
                // this URI, for example when there is no browser. Calling startActivity in that
                // case would throw ActivityNotFoundException.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    // On this path the URL is only reported through captureMessage at "error"
                    // level, with the URL as extra data. The user sees nothing, and the menu still
                    // finishes.
                    captureMessage("Unable to open payment portal url. Go fix it.", "error",
                        mapOf("payment_portal_url" to paymentsPortalUrl))
                }
            }
            CONTACT_MANAGEMENT -> {
                startActivity(NewMessageActivity.createIntent(this))
            }
            // A view with no action opens nothing but still closes the menu.
            null -> {
            }
        }
        // Every branch reaches this except the three future-resident rejections, so a launched
        // screen replaces this menu instead of stacking on top of it.
        finish()
    }

    /* lifecycle------------------------------------------------------------- */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_iwant_to)

        val toolbar = findViewById<Toolbar>(R.id.basicToolbar)
        val currentUser = Application.getInstance().currentUser
        toolbar.title = "Hi ${currentUser.firstName}"
        // The toolbar's navigation icon acts like the system back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // This local extension captures currentUser. It shows the view only if the user has the
        // given feature key, and otherwise uses GONE so the row takes no space in the layout.
        fun IWantToActionView.bindFeature(feature: String) {
            val visibility = if (currentUser.hasFeature(feature)) View.VISIBLE else View.GONE
            setVisibility(visibility)
        }

        // Each action view is tied to one feature key. An action with no bindFeature call here
        // would keep its visibility from the layout.
        findViewById<IWantToActionView>(R.id.iWantToActionMaintenanceRequest).bindFeature("maintenance")
        findViewById<IWantToActionView>(R.id.iWantToActionBulletin).bindFeature("community")
        findViewById<IWantToActionView>(R.id.iWantToActionReservation).bindFeature("reservable_spaces")
        findViewById<IWantToActionView>(R.id.iWantToActionPaymentsPortal).bindFeature("payments_portal")
        findViewById<IWantToActionView>(R.id.iWantToActionNativePayments).bindFeature("native_payments")
        findViewById<IWantToActionView>(R.id.iWantToActionPayment).bindFeature("payments")
        findViewById<IWantToActionView>(R.id.iWantToActionAuthorizedEntrant).bindFeature("authorized_entrants")
        findViewById<IWantToActionView>(R.id.iWantToActionVisitor).bindFeature("visitors")
        findViewById<IWantToActionView>(R.id.iWantToActionRegisterPet).bindFeature("pets")
        findViewById<IWantToActionView>(R.id.iWantToActionContactManagement).bindFeature("two_way_messaging")

        // Only direct children of the layout are scanned. An action view nested inside another
        // container would get no click listener.
        findViewById<LinearLayout>(R.id.iWantToActionsLayout)
            .children
            .filter { it.isActionView() }
            .forEach { it.setOnClickListener(this@IWantToActivity) }
    }

    private fun View.isActionView(): Boolean {
        return this is IWantToActionView
    }
}
