/*
 * Runs a survey flow: it reads a survey id from the launching intent, restores any saved
 * view-model state, and then observes the SurveyViewModel's state LiveData, rebuilding the content
 * frame for each state it emits. Intro and question states inflate a new page and slide it in with
 * transitionViews. A submitting state disables the visible next button, a closed state shows a
 * loading layout, and an exit state finishes the activity, optionally after a toast or dialog.
 * Each question page hands its answer to viewModel.submitAnswer, while toolbar and system back
 * both go to viewModel.goToPrevious. The currentAnimator field is shared across transitionViews
 * calls, so a page that arrives mid-slide cuts the running slide short.
 */
package com.garberen.android.ui.survey

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garberen.android.model.Answer
import com.garberen.android.model.Answer.FreeTextAnswer
import com.garberen.android.model.Answer.MultipleChoiceAnswer
import com.garberen.android.model.Answer.MultipleSelectAnswer
import com.garberen.android.model.Answer.RangeAnswer
import com.garberen.android.model.Choice
import com.garberen.android.model.SurveyQuestion
import com.garberen.android.model.SurveyQuestionType
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.UrlImageGetter
import com.garberen.android.util.captureMessage
import com.garberen.android.util.childrenOfType
import com.garberen.android.util.closeKeyboard
import com.garberen.android.util.loadImageUrl
import com.garberen.android.util.toast
import com.garberen.android.util.toastText
import com.garberen.pennrosemanagementcontainer.R
import com.trafi.ratingseekbar.RatingSeekBar
import com.afollestad.materialdialogs.MaterialDialog
import timber.log.Timber

/**
 * Needs the survey id extra that Launcher.createIntent sets; without it, onCreate reports the
 * problem and finishes the activity before any observer is registered.
 */
class SurveyActivity : BaseActivity() {

    override val trackingName = "Survey"

    /**
     * ViewModelProviders scopes the view model to this activity, so the same instance and its
     * state survive configuration changes; it is created on first access.
     */
    private val viewModel: SurveyViewModel by lazy {
        ViewModelProviders.of(this).get(SurveyViewModel::class.java)
    }
    /**
     * Non-null only while a forward or backward slide is running; it is set when the slide starts
     * and cleared in onAnimationEnd, and transitionViews checks it to decide whether to cut a
     * slide short.
     */
    private var currentAnimator: ValueAnimator? = null
    /**
     * The platform's short animation time in milliseconds. It is read lazily, so resources are
     * only touched on the first slide.
     */
    private val animationDuration: Long by lazy {
        resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    }

    /**
     * Does not call super, so system back never finishes the activity directly. In the code shown,
     * the activity only closes through the ExitState branch, the exit dialog's positive button, or
     * a missing id in onCreate.
     */
    override fun onBackPressed() {
        viewModel.goToPrevious()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)
        // Toolbar navigation behaves exactly like system back.
        findViewById<Toolbar>(R.id.basicToolbar).setNavigationOnClickListener {
            viewModel.goToPrevious()
        }

        // Makes the progress container visible; the bar inside it is still shown or hidden per
        // state by the observer.
        with(findViewById<FrameLayout>(R.id.basicProgressBarLayout)) {
            visibility = View.VISIBLE
        }

        with(findViewById<ProgressBar>(R.id.basicProgress)) {
            // Tints the progress drawable with the accent colour; MULTIPLY blends the colour into
            // the existing drawable rather than replacing it.
            progressDrawable.setColorFilter(
                ContextCompat.getColor(this@SurveyActivity, R.color.colorHomeAccent),
                PorterDuff.Mode.MULTIPLY
            )
        }

        // Restores the state saved by onSaveInstanceState under the same key. This runs before
        // observeSurvey, so the first value the observer receives is the restored state.
        savedInstanceState?.let {
            (it.get("view_model_state") as? SurveyState)?.let { state ->
                viewModel.setState(state)
            }
        }

        // This key must match the one Launcher.createIntent writes; the cast yields null when the
        // extra is absent or is not a String.
        val id = intent?.extras?.get("com.garberen.android.extras.survey_id") as? String
        if (id != null) {
            observeSurvey(id)
        } else {
            // Passes a message to captureMessage and closes the screen, since no survey can be
            // loaded without an id.
            captureMessage("${javaClass.simpleName} started with invalid or missing extra com.garberen.android.extras.survey_id")
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the view model's stateForSave as a Parcelable, which onCreate reads back through
        // the same "view_model_state" key.
        outState.putParcelable("view_model_state", viewModel.stateForSave)
        super.onSaveInstanceState(outState)
    }

    private fun observeSurvey(id: String) {
        // The observer rebuilds the UI from each emitted state. Because it is bound to this
        // activity's lifecycle, updates only arrive while the activity is at least started.
        viewModel.state.observe(this, Observer { state ->
            Timber.d("$state")

            findViewById<ProgressBar>(R.id.basicProgress).apply {
                // The bar is shown only on question and submitting pages. It spins indeterminately
                // while an answer is being submitted and otherwise shows the current question's
                // progress against the survey's maxProgress.
                visibility = if (state is QuestionState || state is SubmittingState) View.VISIBLE else View.GONE
                isIndeterminate = state is SubmittingState
            }

            when (state) {
                is IntroState -> {
                    with(findViewById<Toolbar>(R.id.basicToolbar)) {
                        title = state.survey.name
                    }

                    with(findViewById<ProgressBar>(R.id.basicProgress)) {
                        max = state.survey.maxProgress
                        progress = 0
                    }

                    with(findViewById<FrameLayout>(R.id.surveyContent)) {
                        // Both intro and question pages need a page already in the frame to slide
                        // out; if the frame is empty, this throws instead of transitioning.
                        val oldView = getChildAt(0)
                            ?: throw IllegalArgumentException("No current view while moving to $state")

                        val newView = layoutInflater.inflate(R.layout.content_survey_intro, this, false)

                        // The logo and background images are loaded only when their URLs are
                        // non-empty; otherwise the layout's own content stays as it is.
                        with(branding.whiteLogo) {
                            if (!isNullOrEmpty()) {
                                val imageView = newView.findViewById<ImageView>(R.id.surveyIntroAppLogo)
                                imageView.loadImageUrl(this, null, ImageView.ScaleType.FIT_CENTER)
                            }
                        }

                        with(branding.appBackground) {
                            if (!isNullOrEmpty()) {
                                val imageView = newView.findViewById<ImageView>(R.id.surveyIntroImage)
                                imageView.loadImageUrl(this)
                            }
                        }

                        with(newView.findViewById<TextView>(R.id.surveyIntroDescription)) {
                            val imageGetter = UrlImageGetter(this@SurveyActivity, this)
                            // Parses the survey introduction as HTML. From Android N onward the
                            // flags variant with compact mode is used, and older versions use the
                            // three-argument overload. Both pass the UrlImageGetter for any
                            // images.
                            text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Html.fromHtml(
                                    state.survey.introduction,
                                    Html.FROM_HTML_MODE_COMPACT,
                                    imageGetter,
                                    null
                                )
                            } else {
                                Html.fromHtml(state.survey.introduction, imageGetter, null)
                            }
                        }

                        with(newView.findViewById<Button>(R.id.surveyStartButton)) {
                            setOnClickListener {
                                // Starting the survey goes through the view model, which is
                                // expected to emit the first QuestionState.
                                viewModel.startSurvey()
                            }
                        }

                        // The slide direction comes from the state, so a backward step animates
                        // the opposite way from a forward one.
                        transitionViews(this, oldView, newView, state.animation)
                    }
                }
                is QuestionState -> {
                    with(findViewById<Toolbar>(R.id.basicToolbar)) {
                        title = state.survey.name
                    }

                    with(findViewById<ProgressBar>(R.id.basicProgress)) {
                        max = state.survey.maxProgress
                        progress = state.question.progress
                    }

                    with(findViewById<FrameLayout>(R.id.surveyContent)) {
                        val oldView = getChildAt(0)
                            ?: throw IllegalArgumentException("No current view while moving to $state")

                        // Looks up any earlier answer by question id, so revisiting a question
                        // prefills it; the value is null if the question has not been answered
                        // yet.
                        val answer = state.answers[state.question.id]
                        val newView = createQuestionView(state.question, answer)

                        transitionViews(this, oldView, newView, state.animation)
                    }
                }
                is ClosedState -> {
                    with(findViewById<FrameLayout>(R.id.surveyContent)) {
                        // Replaces everything with the loading layout, which also leaves a child
                        // at index 0 for the next intro or question page to slide out.
                        removeAllViews()
                        layoutInflater.inflate(R.layout.content_survey_loading, this, true)
                    }
                }
                is ExitState -> {
                    // Any toast message is shown first, before the exit path is chosen.
                    state.toastMessage?.let {
                        toastText(it, duration = Toast.LENGTH_LONG)
                    }

                    when {
                        // On a successful exit with the outro flag set, the thanks dialog is
                        // shown, and the activity finishes only when its done button is pressed. A
                        // successful exit without the flag gets a thanks toast and finishes at
                        // once; any other exit just finishes.
                        state.successfulExit && state.showOutroDialog -> {
                            MaterialDialog(this@SurveyActivity).apply {
                                message(R.string.survey_dialog_for_lease_renewal_thanks)
                                positiveButton(R.string.done) {
                                    finish()
                                }
                                show()
                            }
                        }
                        state.successfulExit -> {
                            toast(R.string.survey_toast_thanks, Toast.LENGTH_LONG)
                            finish()
                        }
                        else -> {
                            finish()
                        }
                    }
                }
                is SubmittingState -> {
                    with(findViewById<FrameLayout>(R.id.surveyContent)) {
                        // Child 0 is the page currently shown. Its next button is disabled so that
                        // no further click is handled while the submission is pending.
                        getChildAt(0).run {
                            // A null question type throws through failUnknownQuestionType, the
                            // same as in createQuestionView.
                            when (state.question.questionType ?: failUnknownQuestionType()) {
                                SurveyQuestionType.MULTIPLE_CHOICE,
                                SurveyQuestionType.YES_NO -> {
                                    with(findViewById<Button>(R.id.surveyQuestionMultipleChoiceNextButton)) {
                                        isEnabled = false
                                    }
                                }
                                SurveyQuestionType.FREE_TEXT -> {
                                    with(findViewById<Button>(R.id.surveyQuestionFreeTextNextButton)) {
                                        isEnabled = false
                                    }
                                }
                                SurveyQuestionType.MULTIPLE_SELECT -> {
                                    with(findViewById<Button>(R.id.surveyQuestionMultipleSelectNextButton)) {
                                        isEnabled = false
                                    }
                                }
                                SurveyQuestionType.RANGE -> {
                                    with(findViewById<Button>(R.id.surveyQuestionRangeNextButton)) {
                                        isEnabled = false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })

        viewModel.networkErrorEvent.observe(this, Observer {
            toastText()
        })

        // Shows a confirmation dialog before leaving. Only the positive button finishes the
        // activity; cancel leaves the survey open.
        viewModel.exitEvent.observe(this, Observer {
            MaterialDialog(this@SurveyActivity).apply {
                message(null, "Progress will be lost.")
                positiveButton(R.string.exit) {
                    finish()
                }
                negativeButton(R.string.cancel)
                show()
            }
        })

        // Loading is started only after all three observers are registered, so no emitted state is
        // missed.
        viewModel.loadSurvey(id)
    }

    /**
     * Builds a page for one question, prefilled from answer when one is given. The page is
     * inflated against the content frame for layout params but is not attached, because
     * transitionViews adds it. Every page's next button passes its answer to submit, and for a
     * final question the button reads as submit instead.
     */
    private fun createQuestionView(question: SurveyQuestion, answer: Answer?): View {
        // Every answer type goes through this single callback to viewModel.submitAnswer.
        val submit: (Answer) -> Unit = { answer ->
            viewModel.submitAnswer(answer)
        }

        return when (question.questionType ?: failUnknownQuestionType()) {
            SurveyQuestionType.MULTIPLE_CHOICE,
            SurveyQuestionType.YES_NO -> {
                layoutInflater.inflate(
                    R.layout.content_survey_question_multiple_choice,
                    findViewById<FrameLayout>(R.id.surveyContent),
                    false
                ).apply {
                    findViewById<TextView>(R.id.surveyQuestionMultipleChoiceText).text = question.text

                    // Adds one radio button per choice; the Choice itself is stored as the tag, so
                    // the click handler can recover it from the checked button.
                    question.choices.forEach { choice ->
                        val radioButton = layoutInflater.inflate(
                            R.layout.content_survey_question_multiple_choice_radio_button,
                            findViewById<RadioGroup>(R.id.surveyQuestionMultipleChoiceRadioGroup),
                            false
                        ) as RadioButton
                        radioButton.text = choice.text
                        radioButton.tag = choice
                        findViewById<RadioGroup>(R.id.surveyQuestionMultipleChoiceRadioGroup).addView(radioButton)
                    }

                    // Selecting any option enables next. The listener is registered before the
                    // earlier answer is restored, so a restored selection enables the button too.
                    findViewById<RadioGroup>(R.id.surveyQuestionMultipleChoiceRadioGroup).setOnCheckedChangeListener { _, _ ->
                        val button =
                            findViewById<Button>(R.id.surveyQuestionMultipleChoiceNextButton)

                        button.isEnabled = true
                    }

                    // An earlier answer of any other type than MultipleChoiceAnswer is treated as
                    // invalid and throws.
                    if (answer != null) {
                        val choice =
                            (answer as? MultipleChoiceAnswer)?.choice
                                ?: throw IllegalStateException("Cannot inflate question view with invalid answer $answer")

                        // Matches the tag by equality with the saved Choice. If no button matches,
                        // check(-1) leaves the group with nothing selected.
                        findViewById<RadioGroup>(R.id.surveyQuestionMultipleChoiceRadioGroup).check(
                            findViewById<RadioGroup>(R.id.surveyQuestionMultipleChoiceRadioGroup).children.find {
                                it.tag == choice
                            }?.id ?: -1
                        )
                    }

                    if (question.isFinal) {
                        with(findViewById<Button>(R.id.surveyQuestionMultipleChoiceNextButton)) {
                            this.setText(R.string.survey_question_button_submit)
                        }
                    }

                    findViewById<Button>(R.id.surveyQuestionMultipleChoiceNextButton).setOnClickListener {
                        // With nothing checked, the id is -1, the lookup finds no button, choice
                        // is null, and nothing is submitted.
                        val answerId = findViewById<RadioGroup>(R.id.surveyQuestionMultipleChoiceRadioGroup).checkedRadioButtonId

                        val choice = findViewById<RadioGroup>(R.id.surveyQuestionMultipleChoiceRadioGroup).findViewById<RadioButton>(
                            answerId
                        )?.tag as? Choice

                        if (choice != null) {
                            submit(MultipleChoiceAnswer(question, choice))
                        }
                    }

                    // Question types without a text input pass the content frame to closeKeyboard.
                    closeKeyboard(this@SurveyActivity.findViewById<FrameLayout>(R.id.surveyContent))
                }
            }
            SurveyQuestionType.FREE_TEXT -> {
                layoutInflater.inflate(
                    R.layout.content_survey_question_free_text,
                    findViewById<FrameLayout>(R.id.surveyContent),
                    false
                ).apply {
                    findViewById<TextView>(R.id.surveyQuestionFreeTextText).text = question.text

                    // Next is enabled only while the input has at least one character.
                    findViewById<EditText>(R.id.surveyQuestionFreeTextInput).addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            val button =
                                findViewById<Button>(R.id.surveyQuestionFreeTextNextButton)

                            button.isEnabled = !s.isNullOrEmpty()
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }
                    })

                    // The earlier answer is set after the watcher is attached, so restoring
                    // non-empty text also enables next.
                    if (answer is FreeTextAnswer) {
                        this.findViewById<EditText>(R.id.surveyQuestionFreeTextInput).setText(answer.text)
                    }

                    if (question.isFinal) {
                        with(findViewById<Button>(R.id.surveyQuestionFreeTextNextButton)) {
                            this.setText(R.string.survey_question_button_submit)
                        }
                    }

                    findViewById<Button>(R.id.surveyQuestionFreeTextNextButton).setOnClickListener {
                        val text =
                            findViewById<EditText>(R.id.surveyQuestionFreeTextInput).text.toString()

                        // This check repeats the watcher's rule, so empty text is never submitted,
                        // whatever the button's state.
                        if (!text.isNullOrEmpty()) {
                            submit(FreeTextAnswer(question, text))
                        }
                    }

                    // Takes focus on touch if the input does not already have it. Returning false
                    // lets the EditText still handle the touch itself, such as moving the cursor.
                    findViewById<EditText>(R.id.surveyQuestionFreeTextInput).setOnTouchListener { v, _ ->
                        if (!v.hasFocus()) {
                            v.requestFocus()
                        }

                        false
                    }

                    // Runs 200 ms later, which lets transitionViews add this page to the container
                    // first. It then focuses the input, places the cursor after any restored text
                    // and asks the input method to show the keyboard.
                    Handler().postDelayed({
                        findViewById<EditText>(R.id.surveyQuestionFreeTextInput).apply {
                            requestFocus()

                            setSelection(text.length)

                            val imm =
                                context.getSystemService(
                                    Context.INPUT_METHOD_SERVICE
                                ) as InputMethodManager

                            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED)
                        }
                    }, 200)
                }
            }
            SurveyQuestionType.RANGE -> {
                layoutInflater.inflate(
                    R.layout.content_survey_question_range,
                    findViewById<FrameLayout>(R.id.surveyContent),
                    false
                ).apply {
                    findViewById<TextView>(R.id.surveyQuestionRangeText).text = question.text

                    findViewById<RatingSeekBar>(R.id.surveyQuestionRangeSeekBar).setOnSeekBarChangeListener(object :
                        RatingSeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(progress: Int, fromUser: Boolean) {

                        }

                        override fun onStartTrackingTouch(seekBar: RatingSeekBar?) {

                        }

                        // Next is enabled only when a drag ends on a value above 0; a rating of 0
                        // counts as no answer.
                        override fun onStopTrackingTouch(seekBar: RatingSeekBar?) {
                            findViewById<Button>(R.id.surveyQuestionRangeNextButton).isEnabled =
                                (seekBar?.progress ?: 0) > 0
                        }
                    })

                    // Starts at the earlier RangeAnswer value, or at 5 when there is none or the
                    // answer has another type.
                    findViewById<RatingSeekBar>(R.id.surveyQuestionRangeSeekBar).progress =
                        (answer as? RangeAnswer)?.value ?: 5

                    if (question.isFinal) {
                        with(findViewById<Button>(R.id.surveyQuestionRangeNextButton)) {
                            this.setText(R.string.survey_question_button_submit)
                        }
                    }

                    findViewById<Button>(R.id.surveyQuestionRangeNextButton).setOnClickListener {
                        val value =
                            findViewById<RatingSeekBar>(
                                R.id.surveyQuestionRangeSeekBar
                            ).progress

                        // The same rule as the seek listener: a value of 0 is never submitted.
                        if (value > 0) {
                            submit(RangeAnswer(question, value))
                        }
                    }

                    closeKeyboard(this@SurveyActivity.findViewById<FrameLayout>(R.id.surveyContent))
                }
            }
            SurveyQuestionType.MULTIPLE_SELECT -> {
                layoutInflater.inflate(
                    R.layout.content_survey_question_multiple_select,
                    findViewById<FrameLayout>(R.id.surveyContent),
                    false
                ).apply {
                    findViewById<TextView>(R.id.surveyQuestionMultipleSelectText).text = question.text

                    // A missing or differently typed earlier answer gives an empty list, so every
                    // box starts unchecked.
                    val currentChoices = (answer as? MultipleSelectAnswer)?.choices ?: emptyList()

                    question.choices.forEach { choice ->
                        val checkBox = layoutInflater.inflate(
                            R.layout.content_survey_question_multiple_select_check_box,
                            findViewById<LinearLayout>(R.id.surveyQuestionMultipleSelectCheckBoxLayout),
                            false
                        ) as CheckBox
                        checkBox.text = choice.text
                        checkBox.tag = choice
                        // Boxes are checked before any listener is attached, so restoring them
                        // does not trigger a sync for each box.
                        checkBox.isChecked = currentChoices.contains(choice)
                        findViewById<LinearLayout>(R.id.surveyQuestionMultipleSelectCheckBoxLayout).addView(checkBox)
                    }

                    // Recomputes the checked choices from the boxes' tags and enables next only if
                    // at least one is checked. For example, three boxes with none checked disable
                    // next, and one box checked enables it.
                    val syncCurrentSelection = {
                        val choiceAnswer = findViewById<LinearLayout>(
                            R.id.surveyQuestionMultipleSelectCheckBoxLayout
                        ).childrenOfType<CheckBox>()
                            .filter { it.isChecked }
                            .mapNotNull { it.tag as? Choice }

                        findViewById<Button>(R.id.surveyQuestionMultipleSelectNextButton).isEnabled =
                                choiceAnswer.isNotEmpty()
                    }

                    val listener = CompoundButton.OnCheckedChangeListener { _, _ ->
                        syncCurrentSelection()
                    }

                    // This call sets the button state for the restored checks, since no listener
                    // ran while they were set.
                    syncCurrentSelection()

                    findViewById<LinearLayout>(R.id.surveyQuestionMultipleSelectCheckBoxLayout).childrenOfType<CheckBox>()
                        .forEach {
                            it.setOnCheckedChangeListener(listener)
                        }

                    if (question.isFinal) {
                        with(findViewById<Button>(R.id.surveyQuestionMultipleSelectNextButton)) {
                            this.setText(R.string.survey_question_button_submit)
                        }
                    }

                    findViewById<Button>(R.id.surveyQuestionMultipleSelectNextButton).setOnClickListener {
                        // The selection is rebuilt from the boxes at click time, in layout order,
                        // so the submitted list always matches what is on screen.
                        val choiceAnswer = findViewById<LinearLayout>(
                            R.id.surveyQuestionMultipleSelectCheckBoxLayout
                        ).childrenOfType<CheckBox>()
                            .filter { it.isChecked }
                            .mapNotNull { it.tag as? Choice }

                        if (choiceAnswer.isNotEmpty()) {
                            submit(MultipleSelectAnswer(question, choiceAnswer))
                        }
                    }

                    closeKeyboard(this@SurveyActivity.findViewById<FrameLayout>(R.id.surveyContent))
                }
            }
        }
    }

    /**
     * Returning Nothing lets callers write questionType ?: failUnknownQuestionType() and switch on
     * a non-null type.
     */
    private fun failUnknownQuestionType(): Nothing {
        throw IllegalStateException("Survey with unknown question type")
    }

    /**
     * Replaces oldView with newView inside container. The swap is instant for NONE or when a slide
     * is already running, and slides for FORWARDS and BACKWARDS, with the outgoing view removed
     * when the slide ends.
     */
    private fun transitionViews(
        container: ViewGroup,
        oldView: View,
        newView: View,
        direction: SurveyDirection
    ) {
        // Captured so the end listener removes the page that was outgoing when this slide started.
        var residualView = oldView
        if (currentAnimator != null) {
            // If there's an animation in progress, end it immediately and jump to the next frame.
            currentAnimator?.end()
            // end() runs the earlier slide's onAnimationEnd, which removes its outgoing page and
            // clears the field. Clearing all views then also drops the page that slide had brought
            // in, leaving only newView with no animation.
            currentAnimator = null
            container.run {
                removeAllViews()
                addView(newView)
            }
        } else {
            when (direction) {
                SurveyDirection.NONE -> {
                    // No direction: swap the views without animation.
                    with(container) {
                        removeAllViews()
                        addView(newView)
                    }
                }
                SurveyDirection.FORWARDS -> {
                    // Translate the unnecessary (residual) view to the left and the new one from the right.

                    // First, add the new view to the container.
                    with(container) {
                        // The new page is added on top, next to the old one, until the slide ends;
                        // both pages share the container meanwhile.
                        addView(newView)
                    }

                    // Create and fire the animation.
                    currentAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = animationDuration
                        interpolator = FastOutSlowInInterpolator()
                        addUpdateListener {
                            val progress = it.animatedValue as Float
                            // The distance travelled grows from 0 to the container width. For a
                            // 1000 px container at progress 0.25, width is 250, so the old page
                            // sits at -250 and the new one at 750; at progress 1 they reach -1000
                            // and 0.
                            val width = container.width * progress
                            residualView.translationX = -width
                            newView.translationX = container.width - width
                        }

                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {

                            }

                            override fun onAnimationEnd(animation: Animator) {
                                // Clearing the field first lets the next transitionViews call
                                // animate normally; only the outgoing page is removed, so the new
                                // page stays as child 0.
                                currentAnimator = null
                                container.removeView(residualView)

                            }

                            override fun onAnimationCancel(animation: Animator) {

                            }

                            override fun onAnimationStart(animation: Animator) {

                            }
                        })

                        start()
                    }
                }
                SurveyDirection.BACKWARDS -> {
                    // Translate the unnecessary (residual) view to the right and the new one from the left.

                    // First, add the new view to the container.
                    with(container) {
                        addView(newView)
                    }

                    // Create and fire the animation.
                    currentAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = animationDuration
                        interpolator = FastOutSlowInInterpolator()
                        addUpdateListener {
                            val progress = it.animatedValue as Float
                            // This mirrors the forward slide. For a 1000 px container at progress
                            // 0.25, the old page moves to 250 and the new one to -750, and the new
                            // page reaches 0 at the end.
                            val width = container.width * progress
                            residualView.translationX = width
                            newView.translationX = -(container.width - width)
                        }

                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {

                            }

                            override fun onAnimationEnd(animation: Animator) {
                                currentAnimator = null
                                // As in the forward case, only the page that slid out is removed,
                                // and the field is cleared.
                                container.removeView(residualView)

                            }

                            override fun onAnimationCancel(animation: Animator) {

                            }

                            override fun onAnimationStart(animation: Animator) {

                            }
                        })

                        start()
                    }
                }
            }
        }
    }

    companion object Launcher {
        /**
         * Writes the id under the same extra key that onCreate reads; any other key would make the
         * activity finish at start.
         */
        fun createIntent(context: Context, surveyId: String) : Intent {
            return Intent(context, SurveyActivity::class.java).apply {
                putExtra("com.garberen.android.extras.survey_id", surveyId)
            }
        }
    }
}
