/*
 * Inflates the lease-renewal offer layout into the given root and fills in the due-by text from
 * the offer data. It then wires the start button to pass the offer id to the caller through a
 * DebouncedClickListener constructed with 500.
 */
package com.garberen.android.ui.home.myunit.cards

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.garberen.android.model.LeaseRenewalOfferCardData
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R

object LeaseRenewalOfferCard {

    fun renderLeaseRenewalOffer(
        leaseRenewalOfferCardData: LeaseRenewalOfferCardData,
        rootLayout: LinearLayout,
        onStartClick: (String) -> Unit
    ) {
        val viewGroup = rootLayout.inflate(R.layout.my_unit_card_lease_renewal_offer)
        rootLayout.addView(viewGroup)

        viewGroup.findViewById<TextView>(R.id.leaseRenewalOfferDueBy).text = viewGroup.context
            .getString(R.string.my_unit_card_lease_renewal_offer_due_by, leaseRenewalOfferCardData.dueBy)

        viewGroup.findViewById<Button>(R.id.leaseRenewalOfferStartButton).setOnClickListener(object :
            DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                // Callers must supply a non-null leaseRenewalOfferId. The assertion runs when the
                // button is clicked, not when the card is rendered.
                onStartClick(leaseRenewalOfferCardData.leaseRenewalOfferId!!)
            }
        })
    }

}
