/*
 * Shows the building's pet acknowledgement and collects a signature for the pending pet
 * registration. Each signature pad event and each change of the agree box recomputes whether
 * submit is enabled, which needs both a drawn signature and a checked box. Submitting hands the
 * signature bitmap to the activity-scoped view model, which starts the upload, and then navigates
 * up without waiting for the result.
 */
package com.garberen.android.ui.pets.register

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.github.gcacace.signaturepad.views.SignaturePad
import com.garberen.android.Application
import com.garberen.android.util.BaseFragment
import com.garberen.pennrosemanagementcontainer.R
import org.sufficientlysecure.htmltextview.HtmlTextView

class RegisterPetSignatureFragment : BaseFragment() {

    override fun shouldTrackScreen() = false

    override val trackingName: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register_pet_signature, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val building = Application.getInstance().building
        // The acknowledgement text is HTML from the building held by the application singleton.
        requireView().findViewById<HtmlTextView>(R.id.petsAcknowledgementText).setHtml(building.petsAcknowledgement)

        requireView().findViewById<SignaturePad>(R.id.signaturePad).setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                requireView().findViewById<TextView>(R.id.signaturePadHint).visibility = View.INVISIBLE
            }

            override fun onSigned() {
                // The transparent bitmap is compared with a new blank bitmap of the same size and
                // config; a match means the strokes left no visible pixels.
                val image = requireView().findViewById<SignaturePad>(R.id.signaturePad).transparentSignatureBitmap

                //  is there anything in the signature pad?
                if (image.sameAs(Bitmap.createBitmap(image.width, image.height, image.config))) {
                    // For a blank result, the hint is shown again, submit is blocked and the pad
                    // is cleared, so that isEmpty agrees with what the user sees.
                    requireView().findViewById<TextView>(R.id.signaturePadHint).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.submitSignature).isEnabled = false
                    requireView().findViewById<SignaturePad>(R.id.signaturePad).clear()
                } else {
                    requireView().findViewById<TextView>(R.id.signaturePadHint).visibility = View.INVISIBLE
                    // A visible signature enables submit only when the agree box is also checked.
                    requireView().findViewById<Button>(R.id.submitSignature).isEnabled = requireView().findViewById<CheckBox>(R.id.checkboxAgree).isChecked
                }
            }

            override fun onClear() {
                // After a clear, submit is disabled until the user signs again.
                requireView().findViewById<Button>(R.id.submitSignature).isEnabled = false
                requireView().findViewById<TextView>(R.id.signaturePadHint).visibility = View.VISIBLE
            }
        })
        requireView().findViewById<CheckBox>(R.id.checkboxAgree).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                requireView().findViewById<Button>(R.id.submitSignature).isEnabled = if (isChecked) {
                    // Checking the box enables submit only if the pad already holds a signature;
                    // unchecking disables it in every case.
                    !requireView().findViewById<SignaturePad>(R.id.signaturePad).isEmpty
                } else {
                    false
                }
            })

        // Agreement is reset each time the view is created; a box that is already unchecked does
        // not fire the listener.
        requireView().findViewById<CheckBox>(R.id.checkboxAgree).isChecked = false
        requireView().findViewById<Button>(R.id.clearSignature).setOnClickListener {
            requireView().findViewById<SignaturePad>(R.id.signaturePad).clear()
        }

        // Scoped to the activity, so this instance outlives this fragment and is shared with the
        // activity's other fragments.
        val model = ViewModelProviders.of(requireActivity()).get(RegisterPetViewModel::class.java)

        requireView().findViewById<Button>(R.id.submitSignature).setOnClickListener {
            // The opaque signatureBitmap is uploaded, not the transparent one used for the blank
            // check.
            val image = requireView().findViewById<SignaturePad>(R.id.signaturePad).signatureBitmap
            model.sign(image)

            val navController = findNavController()
            // Navigating up happens as soon as sign starts; the upload outcome arrives later
            // through the model's state.
            navController.navigateUp()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
