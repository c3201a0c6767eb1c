/*
 * Wraps an inflated pet layout so that screen code can read, fill, check and export pet details
 * without touching its widgets directly. Each public getter looks up its widget and reads it again
 * on every access, so values always reflect what is on screen at that moment. initialize()
 * attaches the adapter and listeners, and populate() then fills the widgets from a Pet. When
 * populate() changes the species or the emergency-contact switch, those listeners show or hide the
 * matching fields. validate() and toPetFormData() both read through the same getters, so hidden
 * fields come back as empty strings.
 */
package com.garberen.android.ui.pets

import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.garberen.android.Application
import com.garberen.android.model.Pet
import com.garberen.android.ui.views.AddPhotoView2
import com.garberen.android.ui.views.DatePickerView
import com.garberen.android.util.trimmedInput
import com.garberen.pennrosemanagementcontainer.R
import java.util.Locale
import org.threeten.bp.LocalDate

/**
 * view is the root layout that must contain every id used below. A null onPhotoClick makes
 * setupPhotoButton hide the photo view.
 */
class PetForm(private val view: View,
              private val onPhotoClick: (() -> Unit)? = null
) {
    /**
     * Taken from the root view and used for string resources and for the package manager camera
     * check.
     */
    private val context: Context = view.context

    /**
     * Loaded on first use from the same array resource that configureSpeciesSpinner gives the
     * adapter, so indices here match spinner positions. Position 0 is treated as "nothing chosen",
     * 1 and 2 get the license fields, and 4 gets the free-text species field.
     */
    private val speciesArray: Array<String> by lazy {
        context.resources.getStringArray(R.array.pet_form_species)
    }
    /**
     * Shared error text set on the name field, the species spinner's selected view and the
     * other-species field by validate().
     */
    private val requiredError: String by lazy {
        context.getString(R.string.error_field_required)
    }
    /**
     * Looked up once, on the first setFieldsEnabled call. The list includes the title labels whose
     * clicks toggle the switches. The photo view is not in the list, so its enabled state is left
     * as it is.
     */
    private val fieldViews: List<View> by lazy {
        listOf(
            view.findViewById<TextInputEditText>(R.id.petFormName),
            view.findViewById<DatePickerView>(R.id.date_of_birth_picker),
            view.findViewById<Spinner>(R.id.petFormSpecie),
            view.findViewById<EditText>(R.id.petFormOtherText),
            view.findViewById<TextInputEditText>(R.id.petFormBreed),
            view.findViewById<TextInputEditText>(R.id.petFormColor),
            view.findViewById<TextInputEditText>(R.id.petFormWeight),
            view.findViewById<TextInputEditText>(R.id.petFormLicenseNumber),
            view.findViewById<TextInputEditText>(R.id.petFormCityOfLicense),
            view.findViewById<DatePickerView>(R.id.petFormLastRabiesShotAt),
            view.findViewById<TextView>(R.id.emergency_contact_title),
            view.findViewById<Switch>(R.id.petFormHasEmergencyMedicalContactSwitch),
            view.findViewById<EditText>(R.id.petFormVeterinarian),
            view.findViewById<EditText>(R.id.petFormVeterinarianAddress),
            view.findViewById<EditText>(R.id.petFormVeterinarianPhone),
            view.findViewById<TextView>(R.id.house_trained_title),
            view.findViewById<Switch>(R.id.petFormHouseTrainedSwitch),
            view.findViewById<TextView>(R.id.service_animal_title),
            view.findViewById<Switch>(R.id.petFormTherapyOrServiceAnimalSwitch),
            view.findViewById<LinearLayout>(R.id.petFormTherapyOrServiceAnimalLLayout)
        )
    }


    val name: String
        get() = view.findViewById<TextInputEditText>(R.id.petFormName).trimmedInput()

    /**
     * Reads the spinner's current position instead of its selected item so that index 0 can map to
     * "".
     */
    val species: String
        get() {
            val speciesSpinner: Spinner = view.findViewById(R.id.petFormSpecie)
            // Position 0 and any position outside 1 to 4 return "". That includes -1,
            // AdapterView.INVALID_POSITION, when nothing is selected. For example, position 2
            // returns speciesArray[2].
            return when (speciesSpinner.selectedItemPosition) {
                0 -> ""
                1, 2, 3, 4 -> speciesArray[speciesSpinner.selectedItemPosition]
                else -> ""
            }
        }

    /**
     * Declared nullable, but every branch returns a String: the trimmed other text at position 4
     * and "" everywhere else.
     */
    val otherSpecies: String?
        get() {
            val speciesSpinner: Spinner = view.findViewById(R.id.petFormSpecie)
            return when (speciesSpinner.selectedItemPosition) {
                4 -> view.findViewById<EditText>(R.id.petFormOtherText).trimmedInput()
                else -> ""
            }
        }


    val breed: String
        get() = view.findViewById<TextInputEditText>(R.id.petFormBreed).trimmedInput()

    val color: String
        get() = view.findViewById<TextInputEditText>(R.id.petFormColor).trimmedInput()

    /**
     * Empty or non-integer text gives null; for example "12.5" yields null, not 12.
     */
    val weight: Int?
        get() = view.findViewById<TextInputEditText>(R.id.petFormWeight).trimmedInput().toIntOrNull()

    /**
     * Gated on positions 1 or 2, the same test that setupSpeciesListener uses to show this field.
     * Text left in the hidden field, for example from populate(), is not returned for other
     * species.
     */
    val licenseNumber: String
        get() {
            val speciesSpinner: Spinner = view.findViewById(R.id.petFormSpecie)
            return when (speciesSpinner.selectedItemPosition) {
                1, 2 -> view.findViewById<TextInputEditText>(R.id.petFormLicenseNumber).trimmedInput()
                else -> ""
            }
        }

    val cityOfLicense: String
        get() {
            val speciesSpinner: Spinner = view.findViewById(R.id.petFormSpecie)
            return when (speciesSpinner.selectedItemPosition) {
                1, 2 -> view.findViewById<TextInputEditText>(R.id.petFormCityOfLicense).trimmedInput()
                else -> ""
            }
        }

    /**
     * Unlike the license fields, this is not gated by species, so a date set earlier is returned
     * even while the picker is hidden.
     */
    val lastRabiesShotAt: LocalDate?
        get() = view.findViewById<DatePickerView>(R.id.petFormLastRabiesShotAt).currentDate

    val hasEmergencyContact: Boolean
        get() = view.findViewById<Switch>(R.id.petFormHasEmergencyMedicalContactSwitch).isChecked

    /**
     * When the switch is off the three veterinarian getters return "". Any text still in the
     * hidden fields is kept but not reported.
     */
    val veterinarian: String
        get() = if (hasEmergencyContact) view.findViewById<EditText>(R.id.petFormVeterinarian).trimmedInput() else ""

    val veterinarianAddress: String
        get() = if (hasEmergencyContact) view.findViewById<EditText>(R.id.petFormVeterinarianAddress).trimmedInput() else ""

    val veterinarianPhone: String
        get() = if (hasEmergencyContact) view.findViewById<EditText>(R.id.petFormVeterinarianPhone).trimmedInput() else ""

    val dateOfBirth: LocalDate?
        get() = view.findViewById<DatePickerView>(R.id.date_of_birth_picker).currentDate

    val isHouseTrained: Boolean
        get() = view.findViewById<Switch>(R.id.petFormHouseTrainedSwitch).isChecked

    val isTherapyOrServiceAnimal: Boolean
        get() = view.findViewById<Switch>(R.id.petFormTherapyOrServiceAnimalSwitch).isChecked


    /**
     * Built from R.array.pet_form_species, so spinner positions line up with speciesArray indices.
     */
    private fun configureSpeciesSpinner() {
        ArrayAdapter.createFromResource(context,
            R.array.pet_form_species,
            android.R.layout.simple_spinner_item)
            .also {
                    adapter ->
                // Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                // Apply the adapter to the spinner
                view.findViewById<Spinner>(R.id.petFormSpecie).adapter = adapter
            }
    }

    /**
     * Tapping the title calls toggle(), which fires the checked-change listener below. The
     * veterinarian fields therefore appear and disappear whether the user taps the switch or its
     * label.
     */
    private fun setupToggleListeners() {
        view.findViewById<TextView>(R.id.emergency_contact_title).setOnClickListener {
            view.findViewById<Switch>(R.id.petFormHasEmergencyMedicalContactSwitch).toggle()
        }

        // Fires only when the checked state changes, so the starting visibility of the
        // veterinarian fields comes from the layout until the switch first changes.
        view.findViewById<Switch>(R.id.petFormHasEmergencyMedicalContactSwitch).setOnCheckedChangeListener {
            _, isChecked ->
            view.findViewById<EditText>(R.id.petFormVeterinarian).visibility = if (isChecked) View.VISIBLE else View.GONE
            view.findViewById<EditText>(R.id.petFormVeterinarianAddress).visibility = if (isChecked) View.VISIBLE else View.GONE
            view.findViewById<EditText>(R.id.petFormVeterinarianPhone).visibility = if (isChecked) View.VISIBLE else View.GONE
        }
    }

    private fun setupPhotoButton() {
        // The photo view is hidden when there is no callback or the device reports no camera at
        // all.
        if (onPhotoClick == null || !context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            view.findViewById<AddPhotoView2>(R.id.petFormPhoto).visibility = View.GONE
            return
        }
        view.findViewById<AddPhotoView2>(R.id.petFormPhoto).apply {
            this.visibility = View.VISIBLE
            setOnClickListener {
                onPhotoClick.invoke()
            }
        }
    }

    private fun setupSpeciesListener() {
        view.findViewById<Spinner>(R.id.petFormSpecie).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, selectedPosition: Int, id: Long) {
                // Dog-or-cat is inferred from positions 1 and 2 alone. Those positions show the
                // license number, license city and rabies date; position 4 shows the other-species
                // text field.
                val isDogOrCat = selectedPosition == 1 || selectedPosition == 2
                view.findViewById<TextInputLayout>(R.id.petFormLicenseNumberLayout).visibility = if (isDogOrCat) View.VISIBLE else View.GONE
                view.findViewById<TextInputLayout>(R.id.petFormCityOfLicenseLayout).visibility = if (isDogOrCat) View.VISIBLE else View.GONE
                view.findViewById<DatePickerView>(R.id.petFormLastRabiesShotAt).visibility = if (isDogOrCat) View.VISIBLE else View.GONE
                view.findViewById<EditText>(R.id.petFormOtherText).visibility = if (selectedPosition == 4) View.VISIBLE else View.GONE
            }
            // Left empty, so visibility stays as the last onItemSelected call set it.
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }

    /**
     * Call once before populate(), so the spinner has its adapter and the listeners are in place
     * to react to the values populate() sets.
     */
    fun initialize() {
        configureSpeciesSpinner()
        setupPhotoButton()
        setupSpeciesListener()
        setupToggleListeners()

        view.findViewById<TextView>(R.id.house_trained_title).setOnClickListener {
            view.findViewById<Switch>(R.id.petFormHouseTrainedSwitch).toggle()
        }

        // The service-animal row is shown or hidden from the current building's flag. When the row
        // is hidden, isTherapyOrServiceAnimal still reads the switch and populate() still sets it.
        val currentBuilding = Application.getInstance().building
        if (currentBuilding.isServiceAnimalEnabled) {
            view.findViewById<LinearLayout>(R.id.petFormTherapyOrServiceAnimalLLayout).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.service_animal_title).setOnClickListener {
                view.findViewById<Switch>(R.id.petFormTherapyOrServiceAnimalSwitch).toggle()
            }
        } else {
            view.findViewById<LinearLayout>(R.id.petFormTherapyOrServiceAnimalLLayout).visibility = View.GONE
        }
    }

    fun populate(pet: Pet) {
        view.findViewById<TextInputEditText>(R.id.petFormName).setText(pet.name)
        view.findViewById<DatePickerView>(R.id.date_of_birth_picker).currentDate = pet.birthday

        // Labels and the stored species are lower-cased with the default locale, so the match
        // ignores case. indexOf gives -1 when no label matches.
        val speciesValues = speciesArray.map { it.lowercase(Locale.getDefault()) }

        view.findViewById<Spinner>(R.id.petFormSpecie).setSelection(speciesValues.indexOf(pet.species.lowercase(Locale.getDefault())))

        view.findViewById<EditText>(R.id.petFormOtherText).setText(pet.otherText)

        view.findViewById<TextInputEditText>(R.id.petFormBreed).setText(pet.breed)

        view.findViewById<TextInputEditText>(R.id.petFormColor).setText(pet.color)

        view.findViewById<TextInputEditText>(R.id.petFormWeight).setText(pet.weight?.toString())

        view.findViewById<TextInputEditText>(R.id.petFormLicenseNumber).setText(pet.licenseNumber)

        view.findViewById<TextInputEditText>(R.id.petFormCityOfLicense).setText(pet.cityOfLicense)

        view.findViewById<DatePickerView>(R.id.petFormLastRabiesShotAt).currentDate = pet.lastRabiesShotAt

        // Setting isChecked triggers the visibility listener only when the value differs from the
        // switch's current state.
        view.findViewById<Switch>(R.id.petFormHasEmergencyMedicalContactSwitch).isChecked = pet.hasEmergencyMedicalContact

        view.findViewById<EditText>(R.id.petFormVeterinarian).setText(pet.vet)

        view.findViewById<EditText>(R.id.petFormVeterinarianAddress).setText(pet.vetAddress)

        view.findViewById<EditText>(R.id.petFormVeterinarianPhone).setText(pet.vetPhone)

        view.findViewById<Switch>(R.id.petFormHouseTrainedSwitch).isChecked = pet.isHouseTrained
        view.findViewById<Switch>(R.id.petFormTherapyOrServiceAnimalSwitch).isChecked = pet.isTherapyOrServiceAnimal
    }

    /**
     * Sets isEnabled on every view in fieldViews, forcing their lookup on the first call.
     */
    fun setFieldsEnabled(enabled: Boolean) {
        fieldViews.forEach { it.isEnabled = enabled }
    }

    /**
     * With withDisplayingErrors false, this only reports validity and changes no widget. Name and
     * species failures both accumulate in allGood, so both errors can be shown at once.
     */
    fun validate(withDisplayingErrors:Boolean) : Boolean {
        var allGood = true
        if (name.isBlank()) {
            if (withDisplayingErrors) {
                view.findViewById<TextInputEditText>(R.id.petFormName).error = requiredError
            }
            allGood = false
        }

        if (species.isBlank()) {
            if (withDisplayingErrors) {
                val speciesSpinner: Spinner = view.findViewById(R.id.petFormSpecie)
                (speciesSpinner.selectedView as TextView).error = requiredError
            }
            allGood = false
        }

        // species equals speciesArray[4] only at position 4. If the other text is then blank, the
        // method returns false at once; for example, position 4 with an empty text field fails
        // even when the name is filled.
        if (species == speciesArray[4] && view.findViewById<EditText>(R.id.petFormOtherText).trimmedInput().isBlank()) {
            if (withDisplayingErrors) {
                view.findViewById<EditText>(R.id.petFormOtherText).error = requiredError
            }
            return false
        }

        return allGood
    }

    /**
     * Arguments are positional, so their order must match PetFormPet's parameters. Every getter is
     * evaluated here, so species-gated and switch-gated fields arrive as "" when hidden.
     */
    fun toPetFormData() : PetFormPet {
        return PetFormPet(name, dateOfBirth, species, otherSpecies, breed,
        color, weight, licenseNumber, cityOfLicense, lastRabiesShotAt,
        hasEmergencyContact, veterinarian, veterinarianAddress,
        veterinarianPhone, isHouseTrained, isTherapyOrServiceAnimal)
    }
}
