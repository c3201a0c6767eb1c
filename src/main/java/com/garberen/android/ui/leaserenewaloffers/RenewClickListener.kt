/*
 * Handles a tap on the renew button by asking the resident to confirm the selected option in an
 * alert dialog. It reads the selection and unit number from LeaseRenewalOfferActivity. The
 * dialog's positive button hands the option id to ConfirmClickListener, which reaches the view
 * model through this listener's public viewModel.
 */
package com.garberen.android.ui.leaserenewaloffers

import android.content.DialogInterface
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garberen.android.util.DebouncedClickListener
import com.garberen.pennrosemanagementcontainer.R

class RenewClickListener(
    delayMillis: Long,
    minIntervalMillis: Long,
    private val activity: LeaseRenewalOfferActivity,
    val viewModel: LeaseRenewalOffersViewModel
) : DebouncedClickListener(minIntervalMillis) {

    override fun onDebouncedClick(v: View) {
        val selectedOption = activity.singleSelectifier.selectedOption
        val description = selectedOption?.description
        val rate = selectedOption?.rate
        val optionId = selectedOption?.optionId

        // With no selection there is nothing to confirm, so the tap is ignored.
        if (optionId == null) {
            return
        }

        val builder = MaterialAlertDialogBuilder(activity)
        builder.setTitle("Verify Your Selection")
        builder.setMessage("Would you like to renew the lease for Unit ${activity.unitNo} for $description at $rate per month?")
        builder.setPositiveButton(R.string.ok, ConfirmClickListener(optionId, this))
        builder.setNegativeButton(R.string.cancel, NoOpClickListener)

        val alertDialog = builder.create()
        alertDialog.show()

        // The button colours are set after show because getButton returns the buttons only once
        // the dialog has been shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(activity, R.color.colorHomeAccent))
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(activity, R.color.colorHomeAccent))
    }
}
