/*
 * Runs a multi-step sign-in screen: a view model publishes view states, and this activity observes
 * them and swaps which step container inside one ConstraintLayout is visible. Each step change
 * starts a delayed transition on authContainer, then hides every container, moves the colored
 * background through margins and constraints, and reveals the target container, so the framework
 * animates from the old layout to the new one. User input is wired once in setupInputListeners and
 * forwarded to the view model, whose next state returns through the observer. A lighter secondary
 * color derived from the primary color, plus contrast colors, tint the buttons, text and status
 * bar.
 */
package com.garberen.android.ui.login

import android.animation.LayoutTransition
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.AutoTransition
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.button.MaterialButton
import com.garberen.android.Application
import com.garberen.android.BuildConfig
import com.garberen.android.api.auth.AvailableBuilding
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.login.AuthenticateViewState.ViewError
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.getContrastColor
import com.garberen.android.util.UrlOpener
import com.garberen.android.util.closeKeyboard
import com.garberen.android.util.requestFocusAndOpenKeyboard
import com.garberen.android.util.setOnDebouncedClickListener
import com.garberen.android.util.setVisible
import com.garberen.pennrosemanagementcontainer.R
import kotlin.math.roundToInt
import timber.log.Timber

/**
 * Signs the user in.
 *
 * Once signed in, the [HomeScreenActivity] screen will start.
 */
class AuthenticateActivity : BaseActivity() {

    /**
     * Resolved on first read, which is applyThemeColors during onCreate; later reads reuse the
     * same value.
     */
    private val primaryColor: Int by lazy {
        ContextCompat.getColor(this, R.color.colorPrimary)
    }

    /**
     * Derived in HSV space by lowering saturation by 0.16 and raising value by 0.44. For example,
     * a primary with S 0.8 and V 0.5 gives S 0.64 and V 0.94. Out-of-range results such as V 1.14
     * are pinned by Color.HSVToColor, so a very bright primary ends at full value.
     */
    private val secondaryColor: Int by lazy {
        val hsv = floatArrayOf(0f, 0f, 0f)
        Color.colorToHSV(primaryColor, hsv)
        hsv[1] = hsv[1] - 0.16f
        hsv[2] = hsv[2] + 0.44f
        Color.HSVToColor(hsv)
    }

    /**
     * One Animation instance is shared by every step's action button and restarted on each error
     * state.
     */
    private val shakeAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.shake)
    }

    /**
     * Fixed label this screen reports through the trackingName property it overrides from
     * BaseActivity.
     */
    override val trackingName: String get() {
        return "Branded Login"
    }

    /**
     * Opposite of resetLogoMarginTop. It puts the colored background back at its initial top
     * margin and shows the logo again. Only the phone entry transition calls it, so returning to
     * that step restores the opening layout.
     */
    private fun resetLogoMargin() {
        val color = findViewById<View>(R.id.authColorBackground)
        val params = color.layoutParams as ConstraintLayout.LayoutParams
        // The dimension resource is a float in pixels, so it is rounded to fit the integer margin
        // field.
        params.topMargin = resources.getDimension(R.dimen.authenticate_color_background_initial_top_margin).roundToInt()
        // Reassigning the params, not only mutating them, is what makes the view lay out again
        // with the new margin.
        color.layoutParams = params

        val logo = findViewById<ImageView>(R.id.authColorLogo)
        logo.setVisibility(View.VISIBLE)
    }

    /**
     * Builds a bottom sheet around dialog_endpoint_hax and prefills it with the current
     * appNameHeader and endpoint held by the Application instance. Nothing changes until Save is
     * tapped, so closing the sheet with the positive button leaves both values as they were.
     */
    private fun showEndpointDialog() {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            title(R.string.endpoint_hax_dialog_title)
            positiveButton(R.string.endpoint_hax_dialog_positive, click = { it.dismiss() })
            negativeButton(R.string.endpoint_hax_dialog_negative)
        }.customView(R.layout.dialog_endpoint_hax, scrollable = true)
        // The custom layout is only available after customView has run on the dialog above.
        val layout = dialog.getCustomView()
        val nameInput = layout.findViewById<EditText>(R.id.endpointHaxName)
        nameInput.setText(Application.getInstance().appNameHeader)
        val urlInput = layout.findViewById<EditText>(R.id.endpointHaxUrl)
        urlInput.setText(Application.getInstance().endpoint)

        // Preset buttons put their label into the endpoint field
        val applyPreset = View.OnClickListener { urlInput.setText((it as Button).text) }
        // All six preset buttons share one listener that copies the tapped button's label into the
        // URL field; the value is stored only if Save is tapped afterwards.
        layout.findViewById<Button>(R.id.endpointHaxPreset1).setOnClickListener(applyPreset)
        layout.findViewById<Button>(R.id.endpointHaxPreset2).setOnClickListener(applyPreset)
        layout.findViewById<Button>(R.id.endpointHaxPreset3).setOnClickListener(applyPreset)
        layout.findViewById<Button>(R.id.endpointHaxPreset4).setOnClickListener(applyPreset)
        layout.findViewById<Button>(R.id.endpointHaxPreset5).setOnClickListener(applyPreset)
        layout.findViewById<Button>(R.id.endpointHaxPreset6).setOnClickListener(applyPreset)
        // Writes both fields at once and keeps the sheet open. Empty inputs are stored as empty
        // strings, with no checks.
        layout.findViewById<Button>(R.id.endpointHaxSave).setOnClickListener {
            Application.getInstance().appNameHeader = nameInput.text.toString()
            Application.getInstance().endpoint = urlInput.text.toString()
        }

        dialog.show()
    }

    /**
     * Final step. The logo is hidden before the delayed transition starts, so it disappears at
     * once instead of fading. The containers then collapse and the background is re-anchored to
     * the container's top, and the home screen starts only when that AutoTransition ends, so the
     * background change plays out before the activity switch.
     */
    private fun transitionToHome() {
        findViewById<ImageView>(R.id.authColorLogo).setVisibility(View.GONE)
        val transition = AutoTransition().apply {
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    super.onTransitionEnd(transition)
                    // Transition complete.
                    // Start home activity here.
                    startActivity(HomeScreenActivity.createIntent(this@AuthenticateActivity))
                    // A zero enter and exit animation keeps the system's default activity
                    // animation from playing on top of the one just shown.
                    overridePendingTransition(0, 0)
                    // Finishing removes the sign-in screen from the back stack, so Back on the
                    // home screen does not return here.
                    finish()
                }
            })
        }

        // This must run before the layout changes below. The framework records the current bounds
        // now and animates toward the bounds produced by the next layout pass.
        TransitionManager.beginDelayedTransition(findViewById(R.id.authContainer), transition)

        resetLogoMarginTop()
        hideAllContainers()

        // Apply constraints to ConstraintLayout
        // and begin a transition frame.
        LoginViewUtils.applyMargins(
            findViewById(R.id.authContainer),
            findViewById<View>(R.id.authColorBackground).id,
            ConstraintSet.TOP,
            findViewById<ConstraintLayout>(R.id.authContainer).id,
            ConstraintSet.TOP
        )
        // Called after the delayed transition has begun, so whatever constraint change it makes is
        // animated along with the others.
        LoginViewUtils.applySize(
            findViewById(R.id.authContainer),
            findViewById<View>(R.id.authColorBackground).id,
            ConstraintSet.BOTTOM
        )
    }

    /**
     * One observer drives every step. The animate flag gates each step's transition, so a state
     * with animate false only refreshes that step's error area. Error handling follows one pattern
     * per step: set the text by error kind, then show the error view and shake the action button
     * when the error is not NoError. Error kinds a step does not list leave the text view as it
     * was.
     */
    private fun observeViewState(viewModel: AuthenticateViewModel) {
        viewModel.getState().observe(this, Observer { state ->
            Timber.d("ViewState: $state")
            // Null values are possible on this LiveData and are ignored.
            if (state == null) {
                return@Observer
            }
            when (state.step) {
                AuthenticateViewState.AuthenticateStep.PHONE_ENTRY -> {
                    if (state.animate) {
                        transitionToPhoneEntry()
                    }
                    val nonPrivateHelpText = findViewById<TextView>(R.id.authEnterPhoneEmailNeedHelp)
                    // The help link shows whenever the state carries a buildings list, including
                    // an empty one, and hides when the list is null.
                    nonPrivateHelpText.setVisible(state.buildings != null)
                    when (state.error) {
                        is ViewError.ErrorRetry -> {
                            findViewById<TextView>(R.id.authEnterPhoneEmailErrorText)
                                .setText(R.string.authenticate_enter_code_error_fields_required)
                        }
                        is ViewError.MessageError -> {
                            val message = state.error.message
                            findViewById<TextView>(R.id.authEnterPhoneEmailErrorText).text =
                                message ?: getString(R.string.network_error_message)
                        }
                    }
                    // The phone step's error view uses INVISIBLE rather than GONE, so its space
                    // stays reserved and the layout below it does not shift when the error
                    // toggles.
                    if (state.error != ViewError.NoError) {
                        findViewById<View>(R.id.authEnterPhoneEmailError).setVisibility(View.VISIBLE)
                        // The shake repeats for every error state delivered, including repeats of
                        // the same error.
                        findViewById<Button>(R.id.authEnterPhoneEmailButtonNext)
                            .startAnimation(shakeAnimation)
                    } else {
                        findViewById<View>(R.id.authEnterPhoneEmailError).setVisibility(View.INVISIBLE)
                    }
                }
                AuthenticateViewState.AuthenticateStep.CODE_ENTRY -> {
                    if (state.animate) {
                        transitionToCodeEntry()
                    }
                    when (state.error) {
                        is ViewError.ErrorUnknown -> {
                            // On the code step, ErrorUnknown shows the accept-terms message rather
                            // than a generic one.
                            findViewById<TextView>(R.id.authEnterCodeErrorText)
                                .setText(R.string.authenticate_accept_terms_error_fields_required)
                        }
                        is ViewError.ErrorRetry -> {
                            findViewById<TextView>(R.id.authEnterCodeErrorText)
                                .setText(R.string.authenticate_enter_code_error_fields_required)
                        }
                        is ViewError.MessageError -> {
                            val message = state.error.message
                            findViewById<TextView>(R.id.authEnterCodeErrorText).text =
                                message ?: getString(R.string.network_error_message)
                        }
                    }
                    if (state.error != ViewError.NoError) {
                        findViewById<View>(R.id.authEnterCodeError).setVisibility(View.VISIBLE)
                        findViewById<Button>(R.id.authEnterCodeButtonNext)
                            .startAnimation(shakeAnimation)
                    } else {
                        findViewById<View>(R.id.authEnterCodeError).setVisibility(View.GONE)
                    }
                }
                // This step ignores both animate and error and always runs the home transition.
                AuthenticateViewState.AuthenticateStep.SIGNED_IN -> {
                    transitionToHome()
                }
                AuthenticateViewState.AuthenticateStep.MORE_INFO_ENTRY -> {
                    if (state.animate) {
                        // The list may be null here; transitionToMoreInfo treats null as no
                        // buildings.
                        transitionToMoreInfo(state.buildings)
                    }
                    when (state.error) {
                        is ViewError.ErrorRetry -> {
                            findViewById<TextView>(R.id.authEnterMoreInfoErrorText)
                                .setText(R.string.authenticate_more_info_error_fields_required)
                        }
                        is ViewError.MessageError -> {
                            val message = state.error.message
                            findViewById<TextView>(R.id.authEnterMoreInfoErrorText).text =
                                message ?: getString(R.string.network_error_message)
                        }
                    }
                    if (state.error != ViewError.NoError) {
                        findViewById<View>(R.id.authEnterMoreInfoError).setVisibility(View.VISIBLE)
                        findViewById<Button>(R.id.authEnterMoreInfoButtonNext)
                            .startAnimation(shakeAnimation)
                    } else {
                        findViewById<View>(R.id.authEnterMoreInfoError).setVisibility(View.GONE)
                    }
                }
                // This step has no error area, so only the transition is handled.
                AuthenticateViewState.AuthenticateStep.UNABLE_TO_FIND_USER -> {
                    if (state.animate) {
                        transitionToUnableToFindUser()
                    }
                }
                AuthenticateViewState.AuthenticateStep.EMAIL_LOGIN -> {
                    if (state.animate) {
                        transitionToEmailLogin()
                    }
                    when (state.error) {
                        is ViewError.ErrorRetry -> {
                            findViewById<TextView>(R.id.authEmailLoginErrorText)
                                .setText(R.string.authenticate_email_login_error_fields_required)
                        }
                        is ViewError.MessageError -> {
                            val message = state.error.message
                            findViewById<TextView>(R.id.authEmailLoginErrorText).text =
                                message ?: getString(R.string.network_error_message)
                        }
                    }
                    if (state.error != ViewError.NoError) {
                        findViewById<View>(R.id.authEmailLoginError).setVisibility(View.VISIBLE)
                        findViewById<Button>(R.id.authEmailLoginButtonSignIn)
                            .startAnimation(shakeAnimation)
                    } else {
                        findViewById<View>(R.id.authEmailLoginError).setVisibility(View.INVISIBLE)
                    }
                }
                AuthenticateViewState.AuthenticateStep.PROPERTY_PICKER -> {
                    // Checked before the animate test, so a state for this step without buildings
                    // throws IllegalArgumentException with this message even when nothing would be
                    // redrawn.
                    val buildings = requireNotNull(state.buildings) {
                        "Available buildings must not be null in this view state"
                    }
                    if (state.animate) {
                        // The buttons are rebuilt only on animated states; a non-animated state
                        // keeps the buttons already shown.
                        showPropertyPicker(buildings)
                    }
                    when (state.error) {
                        is ViewError.MessageError -> {
                            val message = state.error.message
                            findViewById<TextView>(R.id.authPropertyPickerErrorText).text =
                                message ?: getString(R.string.network_error_message)
                        }
                    }
                    // No shake here, because the picker has no single action button; each building
                    // is its own button.
                    if (state.error != ViewError.NoError) {
                        findViewById<View>(R.id.authPropertyPickerError).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<View>(R.id.authPropertyPickerError).setVisibility(View.INVISIBLE)
                    }
                }
            }
        })
    }

    /**
     * Mirrors the code step button's enabled state in its text color: black when enabled, dark
     * gray when disabled. It must be called after every setEnabled on that button, as the terms
     * checkbox listener does.
     */
    private fun updateNextButtonColor() {
        val nextButton = findViewById<Button>(R.id.authEnterCodeButtonNext)
        if (nextButton.isEnabled) {
            nextButton.setTextColor(ContextCompat.getColor(this, R.color.black))
        } else {
            nextButton.setTextColor(ContextCompat.getColor(this, R.color.darkGray))
        }
    }

    /**
     * The transition runs in three ordered phases. First the phone and more-info containers fade
     * out, then the background's bounds change with deceleration and the status bar turns dark at
     * its end, then the code container fades in while the action button slides in from the right.
     */
    private fun transitionToCodeEntry() {
        val transition = TransitionSet()
        transition.addTransition(TransitionSet().apply {
            addTransition(Fade().addTarget(findViewById<LinearLayout>(R.id.authEnterPhoneContainer)))
            addTransition(Fade().addTarget(findViewById<LinearLayout>(R.id.authEnterMoreInfoContainer)))
        })
        transition.addTransition(
            ChangeBounds().setInterpolator(DecelerateInterpolator())
                .addTarget(findViewById<View>(R.id.authColorBackground))
                .addListener(object : TransitionListenerAdapter() {
                    override fun onTransitionEnd(transition: Transition) {
                        super.onTransitionEnd(transition)
                        setDarkStatusBar()
                    }
                })
        )
        transition.addTransition(TransitionSet().apply {
            addTransition(Fade().addTarget(findViewById<LinearLayout>(R.id.authEnterCodeContainer)))
            addTransition(TransitionSet().apply {
                addTransition(Slide(Gravity.RIGHT))
                addTransition(Fade())
                addTarget(findViewById<Button>(R.id.authEnterCodeButtonNext))
            })
            // Inside the third phase, the container fade and the button slide run at the same
            // time.
            setOrdering(TransitionSet.ORDERING_TOGETHER)
        })
        // Sequential ordering is what makes the three phases follow each other; a TransitionSet
        // otherwise plays its children together.
        transition.setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
        transition.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                super.onTransitionEnd(transition)
                // The code field gets focus and the keyboard only after all three phases have
                // finished.
                findViewById<CodeEntryEditText>(R.id.authEnterCodeInput).requestFocusAndOpenKeyboard()
            }
        })

        TransitionManager.beginDelayedTransition(findViewById(R.id.authContainer), transition)

        resetLogoMarginTop()
        hideAllContainers()

        LoginViewUtils.applyMargins(
            findViewById(R.id.authContainer),
            findViewById<View>(R.id.authColorBackground).id,
            ConstraintSet.BOTTOM,
            findViewById<LinearLayout>(R.id.authEnterCodeContainer).id,
            ConstraintSet.BOTTOM
        )
        // hideAllContainers hides the code button apart from its container, so the button has to
        // be shown apart as well.
        findViewById<View>(R.id.authEnterCodeContainer).setVisibility(View.VISIBLE)
        findViewById<View>(R.id.authEnterCodeButtonNext).setVisibility(View.VISIBLE)
        // Clearing gives empty text, so the code watcher's length check keeps the error view as it
        // is.
        findViewById<CodeEntryEditText>(R.id.authEnterCodeInput).setText(null)
        // The button's enabled state is not reset here and follows the terms checkbox, which may
        // still be checked from an earlier visit, so the color is recomputed.
        updateNextButtonColor()
    }

    /**
     * Shows the email login container with one AutoTransition and turns the status bar dark when
     * it ends.
     */
    private fun transitionToEmailLogin() {
        val transition = AutoTransition().apply {
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    super.onTransitionEnd(transition)
                    setDarkStatusBar()
                }
            })
        }

        TransitionManager.beginDelayedTransition(findViewById(R.id.authContainer), transition)

        resetLogoMarginTop()
        hideAllContainers()

        // Apply constraints to ConstraintLayout
        // and begin a transition frame.

        findViewById<View>(R.id.authEmailLoginContainer).setVisibility(View.VISIBLE)
        LoginViewUtils.applyMargins(
            findViewById(R.id.authContainer),
            findViewById<View>(R.id.authColorBackground).id,
            ConstraintSet.BOTTOM,
            findViewById<ConstraintLayout>(R.id.authContainer).id,
            ConstraintSet.BOTTOM
        )

        // Both fields are cleared on every animated entry, so a previous password is not shown
        // again.
        findViewById<EditText>(R.id.authEmailLoginEmail).setText(null)
        findViewById<EditText>(R.id.authEmailLoginPassword).setText(null)
    }

    /**
     * The building selector is shown only for two or more buildings: one building, or null, hides
     * it, while two show it. It is still given the list, empty for null, and its selection is
     * cleared so an earlier choice does not carry over.
     */
    private fun transitionToMoreInfo(buildings: List<AvailableBuilding>?) {
        val buildingSelect = findViewById<BuildingSelectView>(R.id.authEnterMoreInfoBuildingSelect)
        buildingSelect.setVisibility(if (buildings == null || buildings.size <= 1) View.GONE else View.VISIBLE)
        buildingSelect.setBuildings(buildings ?: listOf())
        buildingSelect.clearSelection()

        val transition = AutoTransition().apply {
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    super.onTransitionEnd(transition)
                    val firstName = findViewById<EditText>(R.id.authEnterMoreInfoFirstName)
                    firstName.requestFocusAndOpenKeyboard()
                    // First name gets focus only after the transition, together with the dark
                    // status bar.
                    setDarkStatusBar()
                }
            })
        }

        TransitionManager.beginDelayedTransition(findViewById(R.id.authContainer), transition)

        resetLogoMarginTop()
        hideAllContainers()

        // Apply constraints to ConstraintLayout
        // and begin a transition frame.

        LoginViewUtils.applyMargins(
            findViewById(R.id.authContainer),
            findViewById<View>(R.id.authColorBackground).id,
            ConstraintSet.BOTTOM,
            findViewById<ConstraintLayout>(R.id.authContainer).id,
            ConstraintSet.BOTTOM
        )
        findViewById<View>(R.id.authEnterMoreInfoContainer).setVisibility(View.VISIBLE)

        // All five fields are cleared on each animated entry into this step.
        findViewById<EditText>(R.id.authEnterMoreInfoFirstName).setText(null)
        findViewById<EditText>(R.id.authEnterMoreInfoLastName).setText(null)
        findViewById<EditText>(R.id.authEnterMoreInfoEmail).setText(null)
        findViewById<EditText>(R.id.authEnterMoreInfoPhone).setText(null)
        findViewById<EditText>(R.id.authEnterMoreInfoUnitNumber).setText(null)
    }

    /**
     * Reverse of the other transitions. All other containers fade out while the code button slides
     * out, then the background moves, then the phone container fades in, each phase after the
     * last. Unlike the other steps, it restores the initial margin and the logo instead of zeroing
     * the margin.
     */
    private fun transitionToPhoneEntry() {
        val transition = TransitionSet()
        val hideTransition = TransitionSet().apply {
            addTransition(
                Fade().addTarget(findViewById<LinearLayout>(R.id.authEnterMoreInfoContainer))
                    .addTarget(findViewById<LinearLayout>(R.id.authUnableToFindUserContainer))
                    .addTarget(findViewById<LinearLayout>(R.id.authEnterCodeContainer))
                    .addTarget(findViewById<LinearLayout>(R.id.authEmailLoginContainer))
            )
            addTransition(TransitionSet().apply {
                addTransition(Slide(Gravity.RIGHT))
                addTransition(Fade())
                addTarget(findViewById<Button>(R.id.authEnterCodeButtonNext))
            })
            setOrdering(TransitionSet.ORDERING_TOGETHER)
        }
        transition.addTransition(hideTransition)
        transition.addTransition(
            ChangeBounds().setInterpolator(DecelerateInterpolator())
                .addTarget(findViewById<View>(R.id.authColorBackground))
                .addListener(object : TransitionListenerAdapter() {
                    override fun onTransitionStart(transition: Transition) {
                        super.onTransitionStart(transition)
                        // Here the status bar turns white with dark icons as soon as the
                        // background starts moving, rather than at the end.
                        setLightStatusBar()
                    }
                })
        )
        transition.addTransition(TransitionSet().apply {
            addTransition(Fade().addTarget(findViewById<LinearLayout>(R.id.authEnterPhoneContainer)))
        })
        transition.setOrdering(TransitionSet.ORDERING_SEQUENTIAL)

        TransitionManager.beginDelayedTransition(findViewById(R.id.authContainer), transition)

        // Containers are hidden before the margin is restored; both changes fall inside the same
        // delayed transition.
        hideAllContainers()
        resetLogoMargin()
        findViewById<View>(R.id.authEnterPhoneContainer).setVisibility(View.VISIBLE)

        // Apply constraints to ConstraintLayout
        // and begin a transition frame.

        LoginViewUtils.applyMargins(
            findViewById(R.id.authContainer),
            findViewById<View>(R.id.authColorBackground).id,
            ConstraintSet.BOTTOM,
            findViewById<ConstraintLayout>(R.id.authContainer).id,
            ConstraintSet.BOTTOM
        )

        // Clears the input each time this step is animated in; the formatting watcher on the field
        // sees this change too.
        findViewById<EditText>(R.id.authEnterPhoneEmailInput).setText(null)
    }

    /**
     * Rebuilds the building buttons from scratch on every call; removeAllViews drops earlier
     * buttons, so repeated calls do not pile up duplicates. Each button stores the building id in
     * its tag, which the shared click listener reads back as a String.
     */
    private fun showPropertyPicker(buildings: List<AvailableBuilding>) {
        val propertyPickerButtonsLayout = findViewById<LinearLayout>(R.id.authPropertyPickerButtonContainer)
        propertyPickerButtonsLayout.removeAllViews()

        // Computed once for all buttons, since every button gets the same secondary background.
        val contrastColor = getContrastColor(secondaryColor)

        buildings.forEach { building ->
            val buildingButton =
                layoutInflater.inflate(
                    R.layout.content_authenticate_property_picker_button,
                    findViewById<LinearLayout>(R.id.authPropertyPickerButtonContainer),
                    false
                ) as Button
            buildingButton.tag = building.id
            buildingButton.text = building.name
            buildingButton.setBackgroundColor(secondaryColor)
            buildingButton.setTextColor(contrastColor)
            // This lateinit listener is set in setupInputListeners, which onCreate calls before it
            // starts observing states, so it is ready before any picker state can arrive.
            buildingButton.setOnClickListener(onBuildingButtonClickListener)
            findViewById<LinearLayout>(R.id.authPropertyPickerButtonContainer).addView(buildingButton)
        }

        val transition = AutoTransition().apply {
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    super.onTransitionEnd(transition)
                    setDarkStatusBar()
                }

                override fun onTransitionStart(transition: Transition) {
                    super.onTransitionStart(transition)
                    // The logo is hidden when the transition starts rather than before it, so its
                    // removal is part of the animated change.
                    findViewById<ImageView>(R.id.authColorLogo).setVisibility(View.GONE)
                }
            })
        }

        TransitionManager.beginDelayedTransition(findViewById(R.id.authContainer), transition)

        resetLogoMarginTop()
        hideAllContainers()

        // Apply constraints to ConstraintLayout
        // and begin a transition frame.
        LoginViewUtils.applyMargins(
            findViewById(R.id.authContainer),
            findViewById<View>(R.id.authColorBackground).id,
            ConstraintSet.BOTTOM,
            findViewById<LinearLayout>(R.id.authPropertyPickerContainer).id,
            ConstraintSet.BOTTOM
        )

        findViewById<LinearLayout>(R.id.authPropertyPickerContainer).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.authPropertyPickerButtonContainer).setVisibility(View.VISIBLE)
    }

    /**
     * Shows the unable-to-find-user container with one AutoTransition and turns the status bar
     * dark when it ends.
     */
    private fun transitionToUnableToFindUser() {
        val transition = AutoTransition().apply {
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    super.onTransitionEnd(transition)
                    setDarkStatusBar()
                }
            })
        }

        TransitionManager.beginDelayedTransition(findViewById(R.id.authContainer), transition)

        resetLogoMarginTop()
        hideAllContainers()

        // Apply constraints to ConstraintLayout
        // and begin a transition frame.
        LoginViewUtils.applyMargins(
            findViewById(R.id.authContainer),
            findViewById<View>(R.id.authColorBackground).id,
            ConstraintSet.BOTTOM,
            findViewById<ConstraintLayout>(R.id.authContainer).id,
            ConstraintSet.BOTTOM
        )

        findViewById<View>(R.id.authUnableToFindUserContainer).setVisibility(View.VISIBLE)
    }

    /**
     * Moves the colored background to the top of its parent; every step except phone entry uses
     * this layout.
     */
    private fun resetLogoMarginTop() {
        val color = findViewById<View>(R.id.authColorBackground)
        val params = color.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = 0
        color.layoutParams = params
    }

    /**
     * Sets every step view to GONE, including the code button, the code error and the picker's
     * button container, which sit outside their step containers. Callers then show only their
     * target, and they call this after beginDelayedTransition so the hiding is animated.
     */
    private fun hideAllContainers() {
        findViewById<View>(R.id.authEnterPhoneContainer).setVisibility(View.GONE)
        findViewById<View>(R.id.authEnterCodeContainer).setVisibility(View.GONE)
        findViewById<View>(R.id.authEnterCodeButtonNext).setVisibility(View.GONE)
        findViewById<View>(R.id.authEnterCodeError).setVisibility(View.GONE)
        findViewById<View>(R.id.authEnterMoreInfoContainer).setVisibility(View.GONE)
        findViewById<View>(R.id.authUnableToFindUserContainer).setVisibility(View.GONE)
        findViewById<View>(R.id.authEmailLoginContainer).setVisibility(View.GONE)
        findViewById<View>(R.id.authPropertyPickerContainer).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.authPropertyPickerButtonContainer).setVisibility(View.GONE)
    }

    /**
     * Only acts on API 23 and above. The status bar takes the primary color, and the
     * light-status-bar flag is cleared only when the primary's contrast color is white, so icons
     * turn light on a dark primary. On a light primary the flag is left as it was.
     */
    private fun setDarkStatusBar() {
        if (SDK_INT >= Build.VERSION_CODES.M) {
            val window = getWindow()
            window.setStatusBarColor(primaryColor)
            if (getContrastColor(primaryColor) == Color.WHITE) {
                val decor = window.getDecorView()
                var flags = decor.getSystemUiVisibility()
                // Masking with the inverse clears only that one bit and keeps every other system
                // UI flag.
                flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                window.getDecorView().systemUiVisibility = flags
            }
        }
    }

    /**
     * Only acts on API 23 and above: a white status bar with the light flag set so the icons draw
     * dark. OR-ing sets the bit without touching the others.
     */
    private fun setLightStatusBar() {
        if (SDK_INT >= Build.VERSION_CODES.M) {
            val window = getWindow()
            window.setStatusBarColor(Color.WHITE)
            val decor = window.getDecorView()
            var flags = decor.getSystemUiVisibility()
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.getDecorView().systemUiVisibility = flags
        }
    }

    /**
     * Called once from onCreate. It wires each step's inputs to the view model and sets the
     * lateinit building listener, so it has to run before states are observed.
     */
    private fun setupInputListeners(viewModel: AuthenticateViewModel) {
        // Phone
        val phoneEditText = findViewById<EditText>(R.id.authEnterPhoneEmailInput)
        // Formats the number as it is typed; the next watcher runs on the same field as well.
        phoneEditText.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(sequence: Editable?) {
                val length = sequence?.length ?: 0
                // The error hides as soon as there is any text; clearing the field does not bring
                // it back.
                if (length > 0) {
                    findViewById<View>(R.id.authEnterPhoneEmailError).setVisibility(View.INVISIBLE)
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        // Focusing the field moves the background to margin zero with an animation. Losing focus
        // does nothing, so the background stays there.
        phoneEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val transition = AutoTransition().apply {
                    addListener(object : TransitionListenerAdapter() {
                        override fun onTransitionEnd(transition: Transition) {
                            super.onTransitionEnd(transition)
                            setDarkStatusBar()
                        }
                    })
                }

                TransitionManager.beginDelayedTransition(findViewById(R.id.authContainer), transition)

                resetLogoMarginTop()
            }
        }

        // Shared by the button and the keyboard action. It closes the keyboard first, then sends
        // the raw text to the view model, which decides what is valid.
        val submitPhone = {
            phoneEditText.closeKeyboard()
            viewModel.onPhoneEmailEntryNext(findViewById<EditText>(R.id.authEnterPhoneEmailInput).text.toString())
        }
        findViewById<Button>(R.id.authEnterPhoneEmailButtonNext).setOnDebouncedClickListener(submitPhone)
        // Any editor action submits, since all three arguments are ignored; returning true marks
        // the action as handled.
        phoneEditText.setOnEditorActionListener { _, _, _ ->
            submitPhone()
            true
        }

        findViewById<TextView>(R.id.authEnterPhoneEmailNeedHelp).setOnDebouncedClickListener {
            // The help link moves to the more-info step in the view model, which then publishes
            // the new state.
            viewModel.showMoreInfoEntry()
        }

        // More info

        val hideMoreInfoError: (Editable?) -> Unit = { editable ->
            val length = editable?.length ?: 0
            if (length > 0) {
                findViewById<View>(R.id.authEnterMoreInfoError).visibility = View.GONE
            }
        }

        // One lambda serves all five fields, so typing in any of them hides the shared error view.
        findViewById<EditText>(R.id.authEnterMoreInfoFirstName).doAfterTextChanged(hideMoreInfoError)
        findViewById<EditText>(R.id.authEnterMoreInfoLastName).doAfterTextChanged(hideMoreInfoError)
        findViewById<EditText>(R.id.authEnterMoreInfoEmail).doAfterTextChanged(hideMoreInfoError)
        findViewById<EditText>(R.id.authEnterMoreInfoPhone).doAfterTextChanged(hideMoreInfoError)
        findViewById<EditText>(R.id.authEnterMoreInfoUnitNumber).doAfterTextChanged(hideMoreInfoError)

        // The keyboard is closed from whichever view holds focus, since the user may submit from
        // any field. The building id comes from the selector even when it is hidden.
        val submitMoreInfo = {
            currentFocus?.closeKeyboard()
            val firstName = findViewById<EditText>(R.id.authEnterMoreInfoFirstName).text.toString()
            val lastName = findViewById<EditText>(R.id.authEnterMoreInfoLastName).text.toString()
            val emailAddress = findViewById<EditText>(R.id.authEnterMoreInfoEmail).text.toString()
            val apartment = findViewById<EditText>(R.id.authEnterMoreInfoUnitNumber).text.toString()
            val buildingId = findViewById<BuildingSelectView>(R.id.authEnterMoreInfoBuildingSelect).selectedBuildingId
            val phone = findViewById<EditText>(R.id.authEnterMoreInfoPhone).text.toString()
            viewModel.onMoreInfoEntryNext(
                firstName,
                lastName,
                emailAddress,
                apartment,
                buildingId,
                phone
            )
        }
        findViewById<Button>(R.id.authEnterMoreInfoButtonNext).setOnDebouncedClickListener(submitMoreInfo)
        // Returning false on other actions, or when the selector is visible, leaves the action to
        // the system's default handling, so focus can move on toward the selector.
        findViewById<EditText>(R.id.authEnterMoreInfoUnitNumber).setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_NEXT) {
                val buildingSelect = findViewById<BuildingSelectView>(R.id.authEnterMoreInfoBuildingSelect)
                // "Next" only submits when there is no building to pick afterwards
                if (buildingSelect.getVisibility() != View.VISIBLE) {
                    submitMoreInfo()
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        val moreInfoContainer = findViewById<LinearLayout>(R.id.authEnterMoreInfoContainer)
        val layoutTransition = moreInfoContainer.getLayoutTransition()
        // Enables CHANGING animations so the container animates its own size when children such as
        // the error view appear or disappear. This relies on the layout giving the container a
        // LayoutTransition.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        findViewById<TextView>(R.id.termsAndConditionsLink).setOnClickListener {
            val termsEmailAddress = getString(R.string.authenticate_terms_and_conditions)
            // The string resource is used as an email address and opened as a mailto link.
            UrlOpener.openMailto(termsEmailAddress, this@AuthenticateActivity)
        }
        findViewById<CheckBox>(R.id.termsAndConditionsAcceptedCheckbox)
            .setOnCheckedChangeListener { _, isChecked ->
                findViewById<Button>(R.id.authEnterCodeButtonNext).setEnabled(isChecked)
                // The checkbox gates the code step's action button, and the color update has to
                // follow every enabled change.
                updateNextButtonColor()
            }

        // Code

        val codeEntryEditText = findViewById<CodeEntryEditText>(R.id.authEnterCodeInput)

        codeEntryEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(sequence: Editable?) {
                val length = sequence?.length ?: 0
                if (length > 0) {
                    // The error hides as soon as any code text exists; an empty field leaves it as
                    // it is.
                    findViewById<View>(R.id.authEnterCodeError).setVisibility(View.GONE)
                }
            }

        })

        // Sends the code with the checkbox state, so the view model receives whether the terms
        // were accepted.
        val submitCode = {
            codeEntryEditText.closeKeyboard()
            val code = findViewById<AppCompatEditText>(R.id.authEnterCodeInput).text.toString()
            viewModel.onCodeEntryNext(code, findViewById<CheckBox>(R.id.termsAndConditionsAcceptedCheckbox).isChecked)
        }
        findViewById<Button>(R.id.authEnterCodeButtonNext).setOnDebouncedClickListener(submitCode)
        // The keyboard action submits even while the action button is disabled, leaving the view
        // model to judge the checkbox value it receives.
        codeEntryEditText.setOnEditorActionListener { _, _, _ ->
            submitCode()
            true
        }

        findViewById<Button>(R.id.authUnableToFindUserButtonOk).setOnDebouncedClickListener {
            // The Boolean from goBack is ignored here, unlike in the back press callback.
            viewModel.goBack()
        }

        // Email Login

        val submitLogin = {
            val username = findViewById<EditText>(R.id.authEmailLoginEmail).text.toString()
            val password = findViewById<EditText>(R.id.authEmailLoginPassword).text.toString()
            viewModel.onEmailSignIn(username, password)
        }
        // The button and the password field's editor action both send the raw username and
        // password to the view model.
        findViewById<Button>(R.id.authEmailLoginButtonSignIn).setOnDebouncedClickListener(submitLogin)
        findViewById<EditText>(R.id.authEmailLoginPassword).setOnEditorActionListener { _, _, _ ->
            submitLogin()
            true
        }

        // Endpoint config

        findViewById<MaterialButton>(R.id.authEmailLoginButtonEndpointConfig).setOnDebouncedClickListener {
            // The endpoint sheet is reachable from a button on the email login step.
            showEndpointDialog()
        }

        // Property Picker

        onBuildingButtonClickListener = View.OnClickListener {
            // The tag set in showPropertyPicker is cast to String, so building ids must be strings
            // there.
            viewModel.onPropertyPickerSelect(it.tag as String)
        }
    }

    /**
     * Reading this before setupInputListeners has run throws UninitializedPropertyAccessException.
     */
    private lateinit var onBuildingButtonClickListener: View.OnClickListener

    /**
     * The order matters: the content view must exist before the status bar and theme colors touch
     * its views, and listeners must be wired before the observer can deliver a state that needs
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authenticate)

        if (SDK_INT >= Build.VERSION_CODES.M) {
            val window = getWindow()
            // Assigns the flag directly, replacing any other system UI flags. Before API 23 the
            // light-status-bar flag is not available, so the bar is black instead.
            window.getDecorView().systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.setStatusBarColor(Color.WHITE)
        } else {
            getWindow().setStatusBarColor(Color.BLACK)
        }

        // Runs once here, so views that are built later, such as the building buttons, have to
        // apply their colors themselves.
        applyThemeColors()

        // Obtained from the activity's ViewModelProvider, so the same view model is returned
        // across configuration changes. Its factory receives branding and a LoginStore for this
        // context.
        val viewModel = ViewModelProviders.of(
            this,
            AuthenticateViewModelFactory(
                branding,
                LoginStore(this)
            )
        )[AuthenticateViewModel::class.java]

        setupInputListeners(viewModel)
        observeViewState(viewModel)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true /* enabled by default */) {
                override fun handleOnBackPressed() {
                    // goBack returns false when the view model has no earlier step, and only then
                    // does Back close the screen.
                    if (!viewModel.goBack()) {
                        finish()
                    }
                }
            }
        )

        // When this build flag is set, the phone field is prefilled with a fixed value; nothing is
        // submitted.
        if (BuildConfig.AUTO_ENTER_SECRET_LOGIN_PHONE_NUMBER) {
            findViewById<EditText>(R.id.authEnterPhoneEmailInput).setText("0005551234")
        }
    }

    /**
     * Text, icons and inputs on the primary background get the primary's contrast color, while
     * action buttons get the secondary color as background with its own contrast color for text.
     */
    private fun applyThemeColors() {
        val contrastColor = getContrastColor(primaryColor)
        val secondaryContrastColor = getContrastColor(secondaryColor)

        listOf<TextView>(
            findViewById(R.id.activityAuthenticatePrivateDescription),
            findViewById(R.id.authEnterPhoneEmailErrorText),
            findViewById(R.id.texting_carrier_claim),
            findViewById(R.id.propertyPickerDescription),
            findViewById(R.id.titleEnterTerms),
            findViewById(R.id.action_validate_terms),
            findViewById(R.id.termsConditionPrivewView),
            findViewById(R.id.moreInfoTitleView),
            findViewById(R.id.activityAuthenticateLoginEmailHeader),
            findViewById(R.id.authEnterMoreInfoErrorText),
            findViewById(R.id.authenticate_email_login_error),
            findViewById(R.id.authEmailLoginErrorText),
            findViewById(R.id.propertyPickerBackView),
            findViewById(R.id.moreInfoBackView),
            findViewById(R.id.authPropertyPickerErrorText)
        ).forEach { it.setTextColor(contrastColor) }

        // A single-color state list, so the icons keep the same tint in every state.
        val contrastColorStateList = ColorStateList.valueOf(contrastColor)
        listOf<ImageView>(
            findViewById(R.id.enterPhoneBackButton),
            findViewById(R.id.moreInfoBackButton),
            findViewById(R.id.iconTermsBack),
            findViewById(R.id.propertyPickerBackButton)
        ).forEach { it.imageTintList = contrastColorStateList }

        listOf<Button>(
            findViewById(R.id.authEnterPhoneEmailButtonNext),
            findViewById(R.id.authEnterCodeButtonNext),
            findViewById(R.id.authEnterMoreInfoButtonNext),
            findViewById(R.id.authUnableToFindUserButtonOk),
            findViewById(R.id.authEmailLoginButtonSignIn)
        ).forEach { button ->
            button.setBackgroundColor(secondaryColor)
            button.setTextColor(secondaryContrastColor)
        }

        findViewById<MaterialButton>(R.id.authEmailLoginButtonEndpointConfig).setTextColor(contrastColor)

        findViewById<TextView>(R.id.authEnterPhoneEmailNeedHelp).setTextColor(contrastColor)

        val contrastColorTintList = ColorStateList.valueOf(contrastColor)
        listOf<EditText>(
            findViewById(R.id.authEnterPhoneEmailInput),
            findViewById(R.id.authEnterMoreInfoFirstName),
            findViewById(R.id.authEnterMoreInfoLastName),
            findViewById(R.id.authEnterMoreInfoEmail),
            findViewById(R.id.authEnterMoreInfoUnitNumber),
            findViewById(R.id.authEmailLoginEmail),
            findViewById(R.id.authEmailLoginPassword),
            findViewById(R.id.authEnterMoreInfoPhone)
        ).forEach { editText ->
            editText.setTextColor(contrastColor)
            editText.setHintTextColor(contrastColor)
            // ViewCompat applies the underline tint on API levels where EditText has no background
            // tint setter of its own.
            ViewCompat.setBackgroundTintList(editText, contrastColorTintList)

            LoginViewUtils.applyHintTint(editText)

            // setTextCursorDrawable exists only from API 29; older devices keep the default
            // cursor.
            if (SDK_INT >= Build.VERSION_CODES.Q) {
                val cursor = ContextCompat.getDrawable(this, R.drawable.cursor)
                cursor?.setTint(contrastColor)
                editText.setTextCursorDrawable(cursor)
            }
        }

        // The two custom views take the contrast color through their own setColor methods.
        findViewById<BuildingSelectView>(R.id.authEnterMoreInfoBuildingSelect).setColor(contrastColor)
        findViewById<CodeEntryEditText>(R.id.authEnterCodeInput).setColor(contrastColor)
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            // Plain explicit intent with no extras; @JvmStatic lets Java callers use it as a
            // static method.
            return Intent(context, AuthenticateActivity::class.java)
        }
    }
}
