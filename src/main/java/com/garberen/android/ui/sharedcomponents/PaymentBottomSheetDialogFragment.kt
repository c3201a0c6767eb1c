/*
 * Shows a bottom sheet that sums up one purchase from a PaymentArguments parcel and reports when
 * the user confirms it. newInstance stores the parcel in the fragment's arguments under
 * "ARGUMENTS", onCreate reads it back, and onViewCreated fills the title, info lines, price and
 * payment method and wires the complete button. A debounced click on that button disables the
 * button and then runs onCompleteCallback, which the host assigns after creating the sheet.
 */
package com.garberen.android.ui.sharedcomponents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.setTextOrHide
import com.garberen.pennrosemanagementcontainer.R

open class PaymentBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * This is read only when the click happens, so the host may assign it after show(). If it is
     * still null, a click only disables the button.
     */
    var onCompleteCallback: (() -> Unit)? = null
    /**
     * This is assigned in onCreate, which the fragment lifecycle runs before onViewCreated reads
     * it.
     */
    private lateinit var paymentArguments: PaymentArguments

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the argument is missing, this throws at creation instead of showing empty fields.
        // Instances built through newInstance always carry it.
        paymentArguments = arguments?.getParcelable("ARGUMENTS") ?: throw IllegalArgumentException("ARGUMENTS is required")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_dialog_fragment_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.bsPaymentCompleteButton)?.setOnClickListener(
            CompleteClickListener(
                delay = 500,
                minTimeBetweenClicksMs = 500, // consistent 1/2 second debounce
                fragment = this,
                view = view,
            )
        )

        val title = getString(R.string.bs_payment_title_purchase, paymentArguments.purchaseOptionName)

        view.findViewById<TextView>(R.id.bsPaymentTitle).text = title
        view.findViewById<TextView>(R.id.bsPaymentInfoLine1).text = paymentArguments.line1
        view.findViewById<TextView>(R.id.bsPaymentInfoLine2).text = paymentArguments.line2
        // Unlike the other lines, line3 is optional and goes through setTextOrHide.
        view.findViewById<TextView>(R.id.bsPaymentInfoLine3).setTextOrHide(paymentArguments.line3)
        view.findViewById<TextView>(R.id.bsPaymentPrice).text = paymentArguments.price
        view.findViewById<TextView>(R.id.bsPaymentMethod).text = paymentArguments.paymentMethod

        val completeActionText = getString(paymentArguments.completeAction)

        // The payment method is compared as display text with the "no card" string. When they
        // match, the sheet can be shown but the button cannot be pressed.
        if (paymentArguments.paymentMethod == getString(R.string.purchase_options_no_card_text)) {
            view.findViewById<Button>(R.id.bsPaymentCompleteButton).isEnabled = false
        }

        // completeAction is a string resource id, resolved above. Its text is then placed into the
        // formatted button label.
        view.findViewById<Button>(R.id.bsPaymentCompleteButton).text =
            getString(R.string.bs_payment_button_complete, completeActionText)
    }

    // Click Listeners

    class CompleteClickListener(
        delay: Long,
        minTimeBetweenClicksMs: Long,
        private val fragment: PaymentBottomSheetDialogFragment,
        private val view: View,
    ) : DebouncedClickListener(minTimeBetweenClicksMs) {
        /**
         * The button is disabled before the callback runs, so a later click cannot complete twice
         * even after the debounce window passes. This class never enables it again.
         */
        override fun onDebouncedClick(v: View) {
            view.findViewById<Button>(R.id.bsPaymentCompleteButton).isEnabled = false
            fragment.onCompleteCallback?.invoke()
        }
    }

    // Factories

    companion object {
        fun newInstance(
            paymentArguments: PaymentArguments,
        ): PaymentBottomSheetDialogFragment {
            // Keeping the parcel in the arguments bundle lets a recreated fragment rebuild itself
            // in onCreate.
            return PaymentBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("ARGUMENTS", paymentArguments)
                }
            }
        }
    }
}
