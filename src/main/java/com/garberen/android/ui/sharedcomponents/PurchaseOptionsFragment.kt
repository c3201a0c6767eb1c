/*
 * Lets the user pick one purchase option from a spinner, shows its price, and opens
 * PaymentBottomSheetDialogFragment to confirm the purchase. onCreate reads a
 * PurchaseOptionsArguments parcel, and onViewCreated builds the spinner, the price text and the
 * button. The chosen PurchaseOption is read from the tag of the spinner's selected view. It is
 * merged with the shared lines into PaymentArguments, and the sheet is shown as a child fragment
 * under a fixed tag. On confirmation the sheet becomes non-cancelable and onOptionSelected fires;
 * the host later calls makePaymentSheetCancelable to release it.
 */
package com.garberen.android.ui.sharedcomponents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.garberen.android.model.PurchaseOption
import com.garberen.android.util.BaseFragment
import com.garberen.pennrosemanagementcontainer.R

open class PurchaseOptionsFragment : BaseFragment() {

    // Setup

    override val trackingName: String
        get() = purchaseOptionsArguments.screenName

    /**
     * This is invoked only from the payment sheet's complete callback, never on a plain spinner
     * selection.
     */
    var onOptionSelected: ((purchaseOption: PurchaseOption) -> Unit)? = null
    private lateinit var purchaseOptionsArguments: PurchaseOptionsArguments
    /**
     * Being lazy, this runs getString on first use, in showPrice during onViewCreated, when the
     * arguments are set and the fragment is attached.
     */
    private val purchaseType: String by lazy { getString(purchaseOptionsArguments.purchaseType) }

    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument fails here, before trackingName or purchaseType can read the lateinit
        // field.
        purchaseOptionsArguments = arguments
            ?.getParcelable("ARGUMENTS")
            ?: throw IllegalArgumentException(
                "ARGUMENTS is required"
            )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_purchase_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = PurchaseOptionAdapter(requireContext(), purchaseOptionsArguments.purchaseOptions)
        view.findViewById<Spinner>(R.id.purchaseOptionsSpinner).adapter = adapter

        view.findViewById<Spinner>(R.id.purchaseOptionsSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // The price is taken from the tag of the selected row view, not from the position.
                // A null view, or a tag that is not a PurchaseOption, leaves the shown price
                // unchanged.
                override fun onItemSelected(view: AdapterView<*>?, tappedView: View?, position: Int, id: Long) {
                    (tappedView?.tag as? PurchaseOption)?.let { showPrice(it) }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        // This shows the price of the initial selection without waiting for the listener. With an
        // empty option list, selectedItemPosition is -1 and this index lookup throws.
        showPrice(purchaseOptionsArguments.purchaseOptions[view.findViewById<Spinner>(R.id.purchaseOptionsSpinner).selectedItemPosition])

        view.findViewById<Button>(R.id.purchaseOptionsButton).setOnClickListener {
            (view.findViewById<Spinner>(R.id.purchaseOptionsSpinner).selectedView.tag as? PurchaseOption)?.let { purchaseOption ->
                val paymentArguments = buildPaymentArguments(purchaseOption)

                val paymentBottomSheet = PaymentBottomSheetDialogFragment.newInstance(
                    paymentArguments = paymentArguments,
                )
                // The fixed tag is what makePaymentSheetCancelable uses to find this sheet again.
                // Setting the callback after show() works because the sheet reads it only on
                // click.
                paymentBottomSheet.show(childFragmentManager, "FRAG_TAG_PAYMENTS_BOTTOM_SHEET")

                // Called when the complete button of the payment sheet is pressed
                paymentBottomSheet.onCompleteCallback = {
                    paymentBottomSheet.isCancelable = false
                    onOptionSelected?.invoke(purchaseOption)
                }
            }
        }
    }

    // Helpers

    private fun showPrice(purchaseOption: PurchaseOption) {
        val title = getString(R.string.purchase_options_price_display, purchaseType, purchaseOption.price)
        view?.findViewById<TextView>(R.id.purchaseOptionsPrice)?.text = title
    }

    /**
     * The name and price come from the chosen option; every other field comes from this fragment's
     * own arguments.
     */
    private fun buildPaymentArguments(purchaseOption: PurchaseOption) = PaymentArguments(
        purchaseOptionName = purchaseOption.name,
        line1 = purchaseOptionsArguments.line1,
        line2 = purchaseOptionsArguments.line2,
        line3 = purchaseOptionsArguments.line3,
        price = purchaseOption.price,
        paymentMethod = purchaseOptionsArguments.paymentMethod,
        completeAction = purchaseOptionsArguments.completeAction,
    )

    /**
     * This undoes the isCancelable = false set when payment completes. If no sheet with that tag
     * is in childFragmentManager, nothing happens.
     */
    fun makePaymentSheetCancelable() {
        val paymentBottomSheet =
            childFragmentManager.findFragmentByTag("FRAG_TAG_PAYMENTS_BOTTOM_SHEET") as? PaymentBottomSheetDialogFragment
        paymentBottomSheet?.isCancelable = true
    }

    // Factories

    companion object {
        fun newInstance(
            purchaseOptionsArguments: PurchaseOptionsArguments,
        ): PurchaseOptionsFragment {
            // Storing the parcel in the arguments bundle lets onCreate read it again after the
            // fragment is recreated.
            return PurchaseOptionsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("ARGUMENTS", purchaseOptionsArguments)
                }
            }
        }
    }
}
