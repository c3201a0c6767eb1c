/*
 * Lets a resident compose and send a maintenance request for the current building. The request
 * holds a summary, an optional photo, permission to enter the unit or else schedule details, and
 * building-defined pick lists that can chain parent to child. onCreate fills in the building
 * texts, wires the listeners, and adds a label and spinner for each pick list to pickListsLayout,
 * keeping the spinners in pickListSpinners. Text edits, switch toggles and spinner selections all
 * call updateSubmitButtonState, which enables the submit menu item only when every required field
 * is filled. Submitting builds a ServiceRequest from the same getters and sends it through
 * CreateMaintenanceRequest; a photo arrives via a permission result, a source bottom sheet and
 * onActivityResult.
 */
package com.garberen.android.ui.maintenancerequests

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.garberen.android.Application
import com.garberen.android.analytics.AmplitudeAnalytics
import com.garberen.android.model.PickList
import com.garberen.android.model.ServiceRequest
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.network.SnackbarErrorListener
import com.garberen.android.network.maintenance.CreateMaintenanceRequest
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.sharedcomponents.CameraGalleryPickerBottomSheetDialogFragment
import com.garberen.android.ui.views.AddPhotoView
import com.garberen.android.ui.views.TopProgressBar
import com.garberen.android.util.AppUtils
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.PhoneUtils
import com.garberen.android.util.toast
import com.garberen.pennrosemanagementcontainer.R

import org.json.JSONObject

class MaintenanceRequestActivity : BaseActivity(), CameraGalleryPickerBottomSheetDialogFragment.ImageSourceListener {

    /**
     * Kept so setSubmitEnabled can reach the submit item; it stays null until onCreateOptionsMenu
     * runs, and any enable or disable request before then is ignored.
     */
    private var optionsMenu: Menu? = null
    /**
     * Built on first use with an 80dp top offset; submitRequest shows it, and both the failure and
     * the success callbacks hide it.
     */
    private val progressDialog: TopProgressBar by lazy {
        TopProgressBar(this).apply {
            setTopOffsetDp(80)
        }
    }
    private val coordinatorLayout: CoordinatorLayout by lazy {
        findViewById(R.id.coordinator_layout) as CoordinatorLayout
    }
    private val summaryEditText: EditText by lazy {
        findViewById(R.id.summary_edittext) as EditText
    }
    private val addPhotoView: AddPhotoView by lazy {
        findViewById(R.id.add_photo_view) as AddPhotoView
    }
    private val scheduleInfoView: View by lazy {
        findViewById(R.id.schedule_info_view)
    }
    private val allowedToEnterUnitSwitch: SwitchCompat by lazy {
        findViewById(R.id.allowed_to_enter_unit_switch_compat) as SwitchCompat
    }
    private val scheduleInfoEditText: EditText by lazy {
        findViewById(R.id.schedule_info_edittext) as EditText
    }
    private val pickListsLayout: LinearLayout by lazy {
        findViewById(R.id.pick_lists_layout) as LinearLayout
    }
    /**
     * Filled in the building's pick list order. findPickListSpinner, validation and
     * selectedPickListIds all walk this list, so this order is the order of the ids sent.
     */
    private val pickListSpinners = mutableListOf<PickListItemSpinner>()

    /**
     * Left empty because shouldTrackScreen returns false and onResume records the screen view by
     * name instead.
     */
    override val trackingName = ""

    companion object Intents {
        fun createIntent(context: Context): Intent {
            return Intent(context, MaintenanceRequestActivity::class.java)
        }
    }

    override fun onSourcePicked(source: String) {
        // The picked source is compared with the localized camera label; any other value opens the
        // gallery picker.
        if (source == getString(R.string.pick_image_source_camera)) {
            addPhotoView.launchCamera()
        } else {
            addPhotoView.launchGalleryPicker()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // addPhotoView gets the first chance at every result, and the base class sees the result
        // only when addPhotoView reports it as unhandled.
        if (!addPhotoView.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance_request)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        populateBuildingInfo()
        // Listeners are wired before the pick lists are built. Until the options menu exists, any
        // validity update triggered here is dropped by setSubmitEnabled.
        setupListeners()
        populatePickLists()

        val currentBuilding = Application.getInstance().building
        val emergencyPhone = currentBuilding.emergencyMaintenancePhone
        val unitInfoLayout = findViewById(R.id.unit_entry_layout) as RelativeLayout
        // Hiding this layout does not change the switch's checked state, and that state still
        // decides whether schedule info is required.
        unitInfoLayout.visibility = if (currentBuilding.isMaintenanceHidePermissionToggle)
            View.GONE else View.VISIBLE

        // The emergency button is made visible only for a non-null, non-empty number; otherwise it
        // keeps the visibility the layout gives it.
        if (emergencyPhone != null && !emergencyPhone.isEmpty()) {
            val emergencyButton = findViewById(R.id.maintenanceEmergencyPhoneButton) as Button
            emergencyButton.visibility = View.VISIBLE
            emergencyButton.setOnClickListener { callOrCopyPhone(emergencyPhone) }
        }
    }

    private fun callOrCopyPhone(phoneNumber: String) {
        // Devices that can place calls get the dialer with the number filled in; others get the
        // number copied to the clipboard and a long toast.
        if (PhoneUtils.hasPhoneCapability(this)) {
            startActivity(PhoneUtils.makeDialIntent(phoneNumber))
        } else {
            PhoneUtils.copyPhoneNumberToClipboard(this, phoneNumber)
            toast(this, R.string.phone_number_copied_to_clipboard, Toast.LENGTH_LONG)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The menu is stored so later validity changes can toggle the submit item; returning true
        // displays the menu.
        optionsMenu = menu
        menuInflater.inflate(R.menu.menu_submit, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The temporary photo file is removed when the screen is destroyed, whether or not the
        // request was sent.
        addPhotoView.deleteTempPhoto()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                // Up navigation opens the home screen explicitly and finishes this screen, so the
                // draft is discarded.
                startActivity(HomeScreenActivity.createIntent(this))
                finish()
                return true
            }
            R.id.action_submit -> {
                // Focus is cleared and the keyboard hidden before submitting, so the keyboard does
                // not stay over the progress bar.
                val view = currentFocus
                if (view != null) {
                    view.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
                submitRequest()
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Appends a label and then a spinner to pickListsLayout, so each pick list shows as a
     * label/spinner pair in creation order. The caller, not this method, adds the returned spinner
     * to pickListSpinners.
     */
    private fun createPickListSpinner(pickList: PickList): PickListItemSpinner {
        // Add label TextView
        val pickListLabel = TextView(this)
        pickListLabel.text = pickList.name
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pickListLabel.setTextAppearance(R.style.TextAppearance_PickListSpinnerLabel)
        } else {
            @Suppress("DEPRECATION")
            pickListLabel.setTextAppearance(this, R.style.TextAppearance_PickListSpinnerLabel)
        }
        pickListLabel.setPadding(AppUtils.dpToPx(this, 20), AppUtils.dpToPx(this, 10),
                0, AppUtils.dpToPx(this, 8))
        pickListsLayout.addView(pickListLabel)

        // Add spinner
        val pickListSpinner = PickListItemSpinner(this, pickList)
        pickListsLayout.addView(pickListSpinner)

        // Disable child pick list spinner until a parent item is selected
        val pickListParentId = pickListSpinner.pickListParentId
        // A spinner with a parent starts disabled. Disabled spinners are skipped by
        // arePickListsComplete and by selectedPickListIds, so they neither block submission nor
        // send an id.
        if (!pickListParentId.isEmpty()) {
            pickListSpinner.isEnabled = false
        }

        // set onItemSelectedListener to disable all child spinners when selection not enabled
        pickListSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val childPickListIds = pickListSpinner.childPickListIds

                for (childPickListId in childPickListIds) {
                    val child = findPickListSpinner(childPickListId)
                    // A child id with no matching spinner in pickListSpinners is skipped.
                    if (child == null) continue

                    // A selectable parent item gives each child spinner that item's children and
                    // enables it; for example, an item with two children fills the child with
                    // those two. A non-selectable position clears and disables the child instead.
                    if (pickListSpinner.isItemSelectable(position)) {
                        val item = pickListSpinner.getItemAt(position)
                        val childItems = item.children
                        child.pickListItems = childItems
                        child.isEnabled = true
                    } else {
                        child.clearItems()
                        child.isEnabled = false
                    }
                }
                // Enabling or disabling children changes which spinners must be filled, so
                // validity is recomputed after every selection.
                updateSubmitButtonState()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        return pickListSpinner
    }

    private fun setupListeners() {
        // A single watcher is shared by the summary and schedule fields; only afterTextChanged
        // does anything.
        val submitTextWatcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                updateSubmitButtonState()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
        summaryEditText.addTextChangedListener(submitTextWatcher)
        scheduleInfoEditText.addTextChangedListener(submitTextWatcher)

        // Checked means entry is allowed, so the schedule view is hidden and the field no longer
        // required; unchecked shows the view and focuses it. Both branches recompute validity
        // because isScheduleInfoValid depends on the switch.
        allowedToEnterUnitSwitch.setOnCheckedChangeListener { compoundButton, isAllowed ->
            if (isAllowed) {
                scheduleInfoView.visibility = View.GONE
                updateSubmitButtonState()
            } else {
                scheduleInfoView.visibility = View.VISIBLE
                scheduleInfoEditText.requestFocus()
                updateSubmitButtonState()
            }
        }
    }

    private fun updateSubmitButtonState() {
        // For example, summary "Leak" with the switch off and the schedule field empty gives an
        // isScheduleInfoValid of false, so submit is disabled.
        val isValid = isSummaryNotEmpty && isScheduleInfoValid && arePickListsComplete()
        setSubmitEnabled(isValid)
    }

    private val isSummaryNotEmpty: Boolean
        get() = !TextUtils.isEmpty(summary)

    /**
     * Only enabled spinners are checked, and any with an empty selected id makes the result false.
     * With no spinners, or none enabled, the result is true.
     */
    private fun arePickListsComplete(): Boolean {
        var isValid = true
        for (spinner in pickListSpinners) {
            if (!spinner.isEnabled) continue

            val pickListItemId = spinner.selectedPickListItemId
            if (pickListItemId.isEmpty()) {
                isValid = false
            }
        }
        return isValid
    }

    private fun populatePickLists() {
        val currentBuilding = Application.getInstance().building
        // Buildings without pick lists add no spinners, so pick list validation always passes for
        // them.
        if (!currentBuilding.hasPickLists()) {
            return
        }

        for (pickList in currentBuilding.pickLists) {
            val spinner = createPickListSpinner(pickList)
            pickListSpinners.add(spinner)
        }
    }

    /**
     * Scans every spinner and keeps the last one whose id matches, so a duplicate id resolves to
     * the later spinner; null means no match.
     */
    private fun findPickListSpinner(pickListId: String): PickListItemSpinner? {
        var foundSpinner: PickListItemSpinner? = null
        for (pickListSpinner in pickListSpinners) {
            if (pickListId == pickListSpinner.pickListId) {
                foundSpinner = pickListSpinner
            }
        }
        return foundSpinner
    }

    /**
     * Populates the unit entry permission and subheader texts from the current building's settings.
     */
    private fun populateBuildingInfo() {
        // Set unit entry authorization message text
        val currentBuilding = Application.getInstance().building
        // Both texts are copied from the current building as they are, with no fallback if they
        // are empty.
        val unitEntryPermissionText = currentBuilding.maintenancePermissionText
        val unitEntryMessageTextView = findViewById(R.id.unit_entry_authorization_text_view) as TextView
        unitEntryMessageTextView.text = unitEntryPermissionText

        // Set subheader message text
        val subheaderTextView = findViewById(R.id.maintenanceNotifyStaff) as TextView
        val subheaderText = Application.getInstance().building.maintenanceSubheaderText
        subheaderTextView.text = subheaderText
    }

    private val summary: String
        get() {
            return summaryEditText.text.toString()
        }

    /**
     * An unchecked switch means no permission to enter, so schedule details are required.
     */
    private val isScheduleInfoRequired: Boolean
        get() = !allowedToEnterUnitSwitch.isChecked

    private val scheduleInfo: String
        get() = if (isScheduleInfoRequired) scheduleInfoEditText.text.toString() else ""

    private val isScheduleInfoValid: Boolean
        get() = !isScheduleInfoRequired || !TextUtils.isEmpty(scheduleInfo)


    private fun setSubmitEnabled(enable: Boolean) {
        // Quietly does nothing if the menu has not been created or has no submit item.
        if (optionsMenu == null) return
        val submitItem = optionsMenu!!.findItem(R.id.action_submit)
        if (submitItem == null) return
        submitItem.isEnabled = enable
    }

    private val selectedPickListIds: List<String>
        get() {
            // Only enabled spinners contribute, one id each, in list order; a disabled child adds
            // nothing.
            val activeSpinners = pickListSpinners.filter { it.isEnabled }
            val selectedPickListIds = ArrayList<String>(activeSpinners.size)
            for (pickListSpinner in activeSpinners) {
                selectedPickListIds.add(pickListSpinner.selectedPickListItemId)
            }
            return selectedPickListIds
        }

    // Creates a ServiceRequest with all form-provided values
    private fun buildMaintenanceRequest(): ServiceRequest {
        // The arguments are positional, so their order must match the ServiceRequest constructor;
        // the third is the required flag, not the switch value.
        return ServiceRequest(
                summary,
                addPhotoView.base64EncodedImage,
                isScheduleInfoRequired,
                scheduleInfo,
                selectedPickListIds)
    }

    private fun submitRequest() {
        // Submit is disabled right away so another tap cannot start a second request while this
        // one runs.
        progressDialog.show()
        setSubmitEnabled(false)

        val maintenanceRequest = buildMaintenanceRequest()
        val requestTask = CreateMaintenanceRequest(
                maintenanceRequest,
                object : SnackbarErrorListener(coordinatorLayout, R.string.error_submitting_maintenance_request) {
            override fun onFailure(
                    statusCode: Int?,
                    message: String?,
                    request: CachedApiRequest?,
                    jsonResult: JSONObject?
            ) {
                // The base listener handles the error with the same arguments before the progress
                // bar is hidden.
                super.onFailure(statusCode, message, request, jsonResult)
                progressDialog.hide()

                // Allow user to try resubmitting
                setSubmitEnabled(true)
            }

            // Submit stays disabled after success, so the same request cannot be sent twice from
            // this screen.
            override fun onSuccess(jsonResult: JSONObject) {
                progressDialog.hide()
                Application.showMessage(this@MaintenanceRequestActivity, R.string.msg_maintenance_request_submitted)
            }
        })
        // Nothing is sent until fetch is called; the outcome comes back through one of the two
        // callbacks above.
        requestTask.fetch()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Request code used when asking for photo permissions
        if (requestCode == 1001) {
            // An empty grant array or any denied permission shows a toast and stops, so the picker
            // never opens without full permission.
            if (grantResults.isEmpty() || !grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                toast(this, R.string.photo_needs_permission, Toast.LENGTH_SHORT)
                return
            }

            // Show source picker bottom sheet
            val bottomSheet = CameraGalleryPickerBottomSheetDialogFragment.newInstance()
            // The choice made in this sheet comes back through onSourcePicked.
            bottomSheet.show(supportFragmentManager, "PICK_IMAGE")
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun shouldTrackScreen(): Boolean {
        // Automatic tracking is turned off; onResume records the view under a fixed name.
        return false
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the camera, the gallery or the permission dialog
        // logs another view.
        AmplitudeAnalytics.trackScreenView("Create Maintenance Request")
    }
}
