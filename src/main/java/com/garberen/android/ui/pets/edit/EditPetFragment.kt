/*
 * Edits one pet. The activity-scoped PetsViewModel supplies the repository; a fragment-scoped
 * EditPetViewModel built for petId drives loading, saving and removal; PetForm holds the fields.
 * Each state from the view model toggles the activity's progress bar and the form's enabled state,
 * fills the form once loaded, leaves the screen after a save or delete, and shows errors as
 * snackbars. Back compares the form's current data with the view model's, and asks before leaving
 * only when they differ.
 */
package com.garberen.android.ui.pets.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.model.PetUpdate
import com.garberen.android.ui.pets.PetForm
import com.garberen.android.ui.pets.PetsActivity
import com.garberen.android.ui.pets.PetsViewModel
import com.garberen.android.util.BaseFragment
import com.garberen.android.util.showSnackbar
import com.garberen.pennrosemanagementcontainer.R

/** Edits or removes the pet of [EditPetFragmentArgs.petId]; leaving with unsaved changes asks first. */
class EditPetFragment : BaseFragment() {

    override val trackingName = "Edit Pet"

    /**
     * Read on first use; requireArguments throws if the fragment was created without arguments.
     */
    private val petId by lazy { EditPetFragmentArgs.fromBundle(requireArguments()).petId }
    private lateinit var petForm: PetForm

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_edit_pet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so every pets fragment shares this repository.
        val repository = ViewModelProviders.of(requireActivity()).get(PetsViewModel::class.java).repository
        // Scoped to this fragment; the factory is what passes petId and the shared repository into
        // the view model.
        val viewModel = ViewModelProviders.of(this, EditPetViewModelFactory(petId, repository)).get(EditPetViewModel::class.java)
        petForm = PetForm(view)
        // Runs before the observer below is registered, so the form is initialized before any
        // state can populate it.
        petForm.initialize()
        view.findViewById<Button>(R.id.editPetSaveButton).setOnClickListener(SaveClickListener(500L, 500L, this, viewModel))
        view.findViewById<Button>(R.id.editPetRemoveButton).setOnClickListener(RemoveClickListener(500L, 500L, this, viewModel))

        // Tied to viewLifecycleOwner, so the observer stops with the view and is not registered
        // twice if the view is recreated.
        viewModel.stateLiveData.observe(viewLifecycleOwner, Observer { state ->
            val busy = state is EditPetViewState.Loading || state is EditPetViewState.Submitting || state is EditPetViewState.Deleting
            val activity = requireActivity() as PetsActivity
            if (busy) activity.showProgressBar() else activity.hideProgressBar()
            petForm.setFieldsEnabled(!busy)
            // Loaded fills the form, Submitted and Deleted both pop back one screen, and the three
            // error states each show their message as a snackbar (a null message falls back to the
            // generic network error).
            when (state) {
                is EditPetViewState.Loaded -> petForm.populate(state.pet)
                is EditPetViewState.Submitted, is EditPetViewState.Deleted -> findNavController().navigateUp()
                is EditPetViewState.SubmittingError -> showSnackbar(view, state.message)
                is EditPetViewState.DeletingError -> showSnackbar(view, state.message)
                is EditPetViewState.Error -> showSnackbar(view, state.message)
                else -> Unit
            }
        })

        // Registered with viewLifecycleOwner, so it is removed with the view; while enabled it
        // takes every Back press, including the toolbar arrow routed through PetsActivity.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The comparison uses the same update that getPetData would build from the form;
                // with no changes, Back leaves at once.
                if (!viewModel.hasChanges(getPetData())) {
                    findNavController().navigateUp()
                    return
                }
                MaterialDialog(requireContext()).apply {
                    message(R.string.pet_dialog_unsaved_changes)
                    // Close discards the edits and leaves; Cancel only dismisses the dialog and
                    // keeps the form open.
                    positiveButton(R.string.close) { findNavController().navigateUp() }
                    negativeButton(R.string.cancel)
                    show()
                }
            }
        })
    }

    /**
     * Builds the update from the form's current fields. Species is lowercased first, and
     * photoBase64 is always null here.
     */
    fun getPetData(): PetUpdate = petForm.toPetFormData().run {
        PetUpdate(petId, name, birthday, species.lowercase(), otherText, breed, color, weight, licenseNumber,
            cityOfLicense, lastRabiesShotAt, hasEmergencyMedicalContact, vet, vetAddress, vetPhone, houseTrained,
            therapyOrServiceAnimal, photoBase64 = null)
    }
}
