/*
 * Click handler that asks the view model to decline renewal; only minIntervalMillis is passed on
 * to the DebouncedClickListener base class.
 */
package com.garberen.android.ui.leaserenewaloffers

import android.view.View
import com.garberen.android.util.DebouncedClickListener

class DoNotRenewClickListener(
    delayMillis: Long,
    minIntervalMillis: Long,
    private val viewModel: LeaseRenewalOffersViewModel
) : DebouncedClickListener(minIntervalMillis) {
    override fun onDebouncedClick(v: View) {
        viewModel.doNotRenew()
    }
}
