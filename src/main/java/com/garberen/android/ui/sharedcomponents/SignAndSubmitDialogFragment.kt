/*
 * Shows legal text in a dialog with no title, collects a drawn signature, and passes the signature
 * bitmap with an optional package id to the host. newInstance stores both values as arguments,
 * onAttach takes the host as a SubmitListener, and onViewCreated wires up the pad, the consent
 * checkbox and the buttons. The submit button is enabled only while the pad holds a signature and
 * the checkbox is checked; every change to the pad or the checkbox recomputes this.
 */
package com.garberen.android.ui.sharedcomponents

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.github.gcacace.signaturepad.views.SignaturePad
import com.garberen.pennrosemanagementcontainer.R
import org.sufficientlysecure.htmltextview.HtmlTextView

class SignAndSubmitDialogFragment : DialogFragment() {
    interface SubmitListener {
        fun onSubmit(bitmap: Bitmap, packageId: String)
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private var listener: SubmitListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_sign_and_submit, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement SubmitListener; any other host makes this cast throw
        // ClassCastException.
        listener = context as SubmitListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }

        // If the arguments or the key are missing, this falls back to an empty string, so no legal
        // text is shown.
        val legalText = arguments?.getString("arg_legal_text") ?: ""
        requireView().findViewById<HtmlTextView>(R.id.legalText).setHtml(legalText)

        val reservationPackageId: String? = arguments?.getString("arg_resident_self_serve_package_id")
        if (reservationPackageId != null) { //then we know its a checkout
            requireView().findViewById<Button>(R.id.submitSignature).text = resources.getString(R.string.overnight_reservation_text_label_checkout)
        }

        requireView().findViewById<SignaturePad>(R.id.signaturePad).setOnSignedListener(object : SignaturePad.OnSignedListener {

            override fun onSigned() {
                val signature = requireView().findViewById<SignaturePad>(R.id.signaturePad).transparentSignatureBitmap
                // sameAs only matches when size and config agree, so the blank bitmap copies both
                // from the signature.
                val blankBitmap = Bitmap.createBitmap(signature.width, signature.height, signature.config)
                // A bitmap equal to a blank one means nothing was drawn
                if (signature.sameAs(blankBitmap)) {
                    requireView().findViewById<TextView>(R.id.signaturePadHint).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.submitSignature).isEnabled = false
                    requireView().findViewById<SignaturePad>(R.id.signaturePad).clear()
                } else {
                    requireView().findViewById<TextView>(R.id.signaturePadHint).visibility = View.INVISIBLE
                    // A valid signature alone is not enough, because submit also requires the
                    // consent checkbox.
                    requireView().findViewById<Button>(R.id.submitSignature).isEnabled = requireView().findViewById<CheckBox>(R.id.checkboxAgree).isChecked
                }
            }

            override fun onClear() {
                requireView().findViewById<Button>(R.id.submitSignature).isEnabled = false
                requireView().findViewById<TextView>(R.id.signaturePadHint).visibility = View.VISIBLE
            }

            override fun onStartSigning() {
                requireView().findViewById<TextView>(R.id.signaturePadHint).visibility = View.INVISIBLE
            }
        })

        val consentCheckBox = requireView().findViewById<CheckBox>(R.id.checkboxAgree)
        // Applies the same rule as onSigned from the checkbox side, so the user can change either
        // control first.
        consentCheckBox.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            requireView().findViewById<Button>(R.id.submitSignature)
                    .isEnabled = isChecked && !requireView().findViewById<SignaturePad>(R.id.signaturePad).isEmpty
        }
        // Resets consent each time the view is created; if the box was checked, this fires the
        // listener above and disables submit.
        consentCheckBox.isChecked = false

        requireView().findViewById<Button>(R.id.clearSignature).setOnClickListener {
            requireView().findViewById<SignaturePad>(R.id.signaturePad).clear()
        }

        requireView().findViewById<Button>(R.id.submitSignature).setOnClickListener {
            // Copies the mutable property into a local so the null check smart-casts it; a
            // detached fragment submits nothing.
            val listener = listener
            if (listener != null) {
                // The host receives signatureBitmap, not the transparent bitmap that onSigned
                // checks.
                val bitmap = requireView().findViewById<SignaturePad>(R.id.signaturePad).signatureBitmap
                // Without a package id, the host receives an empty string.
                listener.onSubmit(bitmap, arguments?.getString("arg_resident_self_serve_package_id") ?: "")
            }
        }
    }

    companion object {
        /**
         * packageId defaults to null, which keeps the submit button's default label and gives an
         * empty id on submit.
         */
        fun newInstance(legalText: String, packageId: String? = null): SignAndSubmitDialogFragment {
            val dialogFragment = SignAndSubmitDialogFragment()
            val extras = Bundle()
            extras.putString("arg_legal_text", legalText)
            extras.putString("arg_resident_self_serve_package_id", packageId)
            dialogFragment.arguments = extras
            return dialogFragment
        }
    }
}
