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
import com.garberen.android.ResourceIds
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
        requireView().findViewById<HtmlTextView>(ResourceIds.petsAcknowledgementText).setHtml(building.petsAcknowledgement)

        requireView().findViewById<SignaturePad>(ResourceIds.signaturePad).setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                requireView().findViewById<TextView>(ResourceIds.signaturePadHint).visibility = View.INVISIBLE
            }

            override fun onSigned() {
                val image = requireView().findViewById<SignaturePad>(ResourceIds.signaturePad).transparentSignatureBitmap

                //  is there anything in the signature pad?
                if (image.sameAs(Bitmap.createBitmap(image.width, image.height, image.config))) {
                    requireView().findViewById<TextView>(ResourceIds.signaturePadHint).visibility = View.VISIBLE
                    requireView().findViewById<Button>(ResourceIds.submitSignature).isEnabled = false
                    requireView().findViewById<SignaturePad>(ResourceIds.signaturePad).clear()
                } else {
                    requireView().findViewById<TextView>(ResourceIds.signaturePadHint).visibility = View.INVISIBLE
                    requireView().findViewById<Button>(ResourceIds.submitSignature).isEnabled = requireView().findViewById<CheckBox>(ResourceIds.checkboxAgree).isChecked
                }
            }

            override fun onClear() {
                requireView().findViewById<Button>(ResourceIds.submitSignature).isEnabled = false
                requireView().findViewById<TextView>(ResourceIds.signaturePadHint).visibility = View.VISIBLE
            }
        })
        requireView().findViewById<CheckBox>(ResourceIds.checkboxAgree).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                requireView().findViewById<Button>(ResourceIds.submitSignature).isEnabled = if (isChecked) {
                    !requireView().findViewById<SignaturePad>(ResourceIds.signaturePad).isEmpty
                } else {
                    false
                }
            })

        requireView().findViewById<CheckBox>(ResourceIds.checkboxAgree).isChecked = false
        requireView().findViewById<Button>(ResourceIds.clearSignature).setOnClickListener {
            requireView().findViewById<SignaturePad>(ResourceIds.signaturePad).clear()
        }

        val model = ViewModelProviders.of(requireActivity()).get(RegisterPetViewModel::class.java)

        requireView().findViewById<Button>(ResourceIds.submitSignature).setOnClickListener {
            val image = requireView().findViewById<SignaturePad>(ResourceIds.signaturePad).signatureBitmap
            model.sign(image)

            val navController = findNavController()
            navController.navigateUp()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
