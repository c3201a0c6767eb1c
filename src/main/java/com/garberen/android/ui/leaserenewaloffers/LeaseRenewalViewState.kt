/*
 * A closed set of states for the lease renewal screen, running from Idle through a loaded offer to
 * an error or one of two submission outcomes.
 */
package com.garberen.android.ui.leaserenewaloffers

import com.garberen.android.Application
import com.garberen.android.model.LeaseRenewalOffer

sealed class LeaseRenewalViewState {
    object Idle : LeaseRenewalViewState()
    class Loaded(val leaseRenewalOffer: LeaseRenewalOffer) : LeaseRenewalViewState() {
        /**
         * Read from the current user once, when this state is built.
         */
        val firstName: String = Application.getInstance().currentUser.firstName
    }

    data class ErrorLoading(val message: String?) : LeaseRenewalViewState()
    data class SelectOptionSuccess(val confirmationMessage: String) : LeaseRenewalViewState()
    data class DoNotRenewSuccess(val surveyId: String) : LeaseRenewalViewState()
}
