/*
 * Shows a pet registration form, submits it through an activity-scoped RegisterPetViewModel and
 * reacts to the states that model emits. onViewCreated builds a PetForm whose photo callback
 * starts ImageSourceActivity, then fills the header, wires the terms controls and attaches
 * PetSubmitClickListener with this fragment and the view model. onActivityResult decodes the
 * chosen image off the main thread, shows a preview and keeps a Base64 copy that
 * buildPetRegistration sends later. The state observer disables the form while submitting and
 * re-enables it otherwise. A back-press callback, registered again on each resume, asks before
 * leaving the form.
 */
package com.garberen.android.ui.pets.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.android.model.PetRegistration
import com.garberen.android.ui.pets.PetForm
import com.garberen.android.ui.pets.PetsActivity
import com.garberen.android.ui.sharedcomponents.ImageSourceActivity
import com.garberen.android.util.BaseFragment
import com.garberen.android.util.UrlOpener
import com.garberen.android.util.closeKeyboard
import com.garberen.android.util.showSnackbar
import com.garberen.android.util.bitmapToBase64
import com.garberen.android.util.toastFragment
import com.garberen.pennrosemanagementcontainer.R
import java.util.UUID
import kotlinx.android.synthetic.main.fragment_register_pet.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import timber.log.Timber

class RegisterPetFragment : BaseFragment() {
    override val trackingName: String
        get() = "Register Pet"

    private lateinit var petForm: PetForm
    /**
     * Generated once on first use, so every registration built by this fragment instance carries
     * the same id; a new fragment instance gets a new one.
     */
    private val petId by lazy { UUID.randomUUID().toString() }
    /**
     * Stays null until a picked image has been decoded and encoded, and is written from a
     * background coroutine rather than the main thread.
     */
    internal var photoBase64: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_register_pet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, not the fragment, so its state outlives this fragment's view.
        val viewModel =
            ViewModelProviders.of(requireActivity()).get(RegisterPetViewModel::class.java)
        // The lambda runs when the form asks for a photo, and its result comes back to
        // onActivityResult under REQUEST_CODE_IMAGE_SOURCE.
        petForm = PetForm(view) {
            val intent = ImageSourceActivity.createIntent(requireContext())
            startActivityForResult(intent, REQUEST_CODE_IMAGE_SOURCE)
        }
        petForm.initialize()
        setupHeaderHtml()
        setupListeners()
        setupSubmit(viewModel)

        // Tied to viewLifecycleOwner, so the observer is dropped when the view is destroyed and
        // never touches views that no longer exist.
        viewModel.state.observe(viewLifecycleOwner, object : Observer<RegisterPetState> {
            override fun onChanged(state: RegisterPetState) {
                Timber.d(state.toString())
                when (state) {
                    is RegisterPetState.Idle -> {
                        enableForm()
                    }
                    is RegisterPetState.Submitting -> {
                        disableForm()
                    }
                    is RegisterPetState.Success -> {
                        // Resets the shared model first, so the Success state is not handled a
                        // second time once it has been consumed.
                        viewModel.reset()
                        AppPreferences.residentPetRegistered = true
                        toastFragment(this@RegisterPetFragment, R.string.register_pet_submitted)
                        findNavController().navigateUp()
                        // Calling enableForm also hides the progress bar and recomputes whether
                        // submit is enabled through a silent isFormValid(false).
                        enableForm()
                    }
                    is RegisterPetState.SubmitFailure -> {
                        enableForm()
                        requireView().showSnackbar(state.errorMessage)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_IMAGE_SOURCE -> {
                if (resultCode == Activity.RESULT_OK) {
                    petFormPhoto.setPreviewLoading(true)
                    // Decoding the image can be slow, so it runs on Dispatchers.Default, and each
                    // view update switches back to Main.
                    launch(Dispatchers.Default) {
                        val bitmap =
                            ImageSourceActivity.getBitmapFromResults(requireContext(), data)
                        // With no bitmap the spinner is stopped and photoBase64 keeps whatever
                        // value it had before.
                        if (bitmap == null) {
                            withContext(Dispatchers.Main) {
                                petFormPhoto.setPreviewLoading(false)
                            }
                            return@launch
                        }
                        withContext(Dispatchers.Main) {
                            petFormPhoto.setImagePreview(bitmap)
                        }
                        // bitmapToBase64 recycles what it encodes, and the preview still draws this bitmap
                        photoBase64 = bitmapToBase64(bitmap.copy(bitmap.config, false))
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    internal fun navigateBack() {
        // Hides the keyboard of the focused view, if there is one, before leaving through
        // backAction.
        requireActivity().currentFocus?.let { closeKeyboard(it) }
        val action = RegisterPetFragmentDirections.backAction()
        findNavController().navigate(action)
    }

    override fun onResume() {
        super.onResume()
        // Removing the callback before adding it again keeps repeated onResume calls from
        // registering it twice. Adding it with this fragment as owner limits it to this fragment's
        // lifecycle.
        backPressedCallback.remove()
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            backPressedCallback
        )
    }

    private val backPressedCallback by lazy {
        // Created enabled, so every back press while it is registered opens the dialog. Close
        // navigates up and Cancel only dismisses the dialog.
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                MaterialDialog(requireContext()).apply {
                    message(R.string.pet_dialog_unsaved_changes)
                    positiveButton(R.string.close) {
                        findNavController().navigateUp()
                    }
                    negativeButton(R.string.cancel)
                    show()
                }
            }
        }
    }

    internal fun buildPetRegistration(): PetRegistration {
        // Species is lower-cased, a null otherSpecies becomes an empty string, and photoBase64 is
        // null if no photo was picked or encoding has not finished yet.
        return PetRegistration(
            id = petId,
            name = petForm.name,
            birthday = petForm.dateOfBirth,
            color = petForm.color,
            weight = petForm.weight,
            species = petForm.species.toLowerCase(),
            otherText = petForm.otherSpecies.orEmpty(),
            breed = petForm.breed,
            licenseNumber = petForm.licenseNumber,
            cityOfLicense = petForm.cityOfLicense,
            lastRabiesShotAt = petForm.lastRabiesShotAt,
            hasEmergencyMedicalContact = petForm.hasEmergencyContact,
            vet = petForm.veterinarian,
            vetAddress = petForm.veterinarianAddress,
            vetPhone = petForm.veterinarianPhone,
            houseTrained = petForm.isHouseTrained,
            therapyOrServiceAnimal = petForm.isTherapyOrServiceAnimal,
            termsAndConditionsAccepted = registerPetTermsAndConditionsAcceptedCheckbox.isChecked,
            photoBase64 = photoBase64
        )
    }

    internal fun isFormValid(showMessages: Boolean): Boolean {
        // petForm.validate always runs first, so its field messages appear even when the terms box
        // is the only thing unchecked.
        var valid = petForm.validate(showMessages)
        if (!registerPetTermsAndConditionsAcceptedCheckbox.isChecked) {
            valid = false
        }
        // The scroll to the top and the toast happen only for a failed check that asked for
        // messages. enableForm passes false so that no message appears.
        if (!valid && showMessages) {
            registerPetScrollView.smoothScrollTo(0, 0)
            toastFragment(this, R.string.register_pet_error_required_fields)
        }
        return valid
    }

    internal fun enableForm() {
        (requireActivity() as? PetsActivity)?.hideProgressBar()
        petForm.setFieldsEnabled(true)
        registerPetHeaderText.isEnabled = true
        registerPetTermsAndConditionsAcceptedCheckbox.isEnabled = true
        registerPetTermsAndConditionsAcceptedText.isEnabled = true
        // Submit stays off unless every field and the terms checkbox pass validation.
        registerPetFinishAndSubmit.isEnabled = isFormValid(false)
        petFormPhoto.isEnabled = true
    }

    internal fun disableForm() {
        (requireActivity() as? PetsActivity)?.showProgressBar()
        registerPetHeaderText.isEnabled = false
        petForm.setFieldsEnabled(false)
        registerPetTermsAndConditionsAcceptedCheckbox.isEnabled = false
        registerPetTermsAndConditionsAcceptedText.isEnabled = false
        registerPetFinishAndSubmit.isEnabled = false
        petFormPhoto.isEnabled = false
    }

    private fun setupHeaderHtml() {
        // The header HTML comes from the current building. Link taps open in a custom tab, and
        // returning true marks the tap as handled.
        val htmlString = Application.getInstance().building.petsHeader
        registerPetHeaderText.setHtml(htmlString)
        BetterLinkMovementMethod.linkifyHtml(registerPetHeaderText).setOnLinkClickListener { _, url ->
            UrlOpener.openCustomTab(url, requireContext())
            true
        }
    }

    private fun setupListeners() {
        registerPetTermsAndConditionsAcceptedText.setOnClickListener {
            // When the building has no terms URL, tapping the text does nothing.
            Application.getInstance().building.petsTermsUrl?.let { url ->
                UrlOpener.openCustomTab(url, requireContext())
            }
        }
        registerPetTermsAndConditionsAcceptedCheckbox.setOnCheckedChangeListener { _, isChecked ->
            registerPetFinishAndSubmit.isEnabled = isChecked
        }
    }

    private fun setupSubmit(viewModel: RegisterPetViewModel) {
        registerPetFinishAndSubmit.setOnClickListener(
            PetSubmitClickListener(500L, 500L, this, viewModel)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView();
    }

    companion object {
        /**
         * onActivityResult handles only this code and passes every other request code to super.
         */
        private const val REQUEST_CODE_IMAGE_SOURCE = 920

    }
}
