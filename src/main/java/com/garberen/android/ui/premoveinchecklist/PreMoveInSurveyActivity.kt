/*
 * Shows a pre move-in checklist built from a survey and the user's saved answers, both delivered
 * as states from SurveyViewModel. onCreate reads two id extras, requests the answers, and
 * observeViewModel registers observers and then requests the survey. LoadedState turns the flat
 * question list into groups through the recursion selectQuestion → splitQuestionsAt →
 * setQuestionData, which ends by assigning questionData. The adapter is then installed, and
 * GetAnswerState merges answers into the groups with applyAnswers. Adapter callbacks submit fully
 * filled groups, either at once or deferred to onPause, and withdraw unchecked groups, each
 * followed by an answer reload. Both callbacks set currentQuestionId before toAnswerModel or
 * toSubmission read it.
 */
package com.garberen.android.ui.premoveinchecklist

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.Application
import com.garberen.android.model.Question
import com.garberen.android.model.ChildQuestions
import com.garberen.android.model.PreMoveInFormattedSurvey
import com.garberen.android.model.PreMoveInQuestion as PreMoveQuestion
import com.garberen.android.model.SurveyAnswer
import com.garberen.android.model.PreMoveInSurveySubmissionAnswer as SurveySubmissionAnswer
import com.garberen.android.model.PreMoveInSurveyWithdrawAnswer as SurveyWithdrawAnswer
import com.garberen.android.model.WithdrawAnswer
import com.garberen.android.data.checklist.SurveyApi
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.UrlImageGetter
import com.garberen.android.util.reportError as crash
import com.garberen.android.util.toastText as showToast
import com.garberen.android.util.toast
import com.garberen.android.util.toastNetworkError
import com.garberen.pennrosemanagementcontainer.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.launch
import timber.log.Timber

class PreMoveInSurveyActivity: BaseActivity() {
    override val trackingName = "PreMoveInCheckListSurvey"

    //UI
    lateinit var adapter: PremoveChecklistAdapter
    /**
     * lateinit and assigned only in setQuestionData when the grouping recursion ends, which is why
     * GetAnswerState checks isInitialized before touching it.
     */
    lateinit var questionData: PreMoveInFormattedSurvey //* organized structure of the survey passed to the adapter
    /**
     * Cleared only when AnswerSubmitState arrives, so a submission that never completes is sent
     * again on every later pause.
     */
    var pendingSubmission: SurveySubmissionAnswer? = null //* answers of the last item, submitted on pause
    /**
     * Stays empty until onCreate reads USER_SURVEY_ID_EXTRA; only this class can reassign it.
     */
    var surveyId: String = "" //* user survey id, get from intent
        private set
    /**
     * Both adapter listeners set this before building a payload; toAnswerModel and toSubmission
     * use it to find the group header and to key the submission.
     */
    var currentQuestionId: String = "" //* question group currently being answered
    /**
     * Holds the next-question id taken from the second choice of the current group header.
     * selectQuestion writes it, and setQuestionData recurses only while it is non-empty and
     * questions remain.
     */
    private var lastAnsweredId: String = ""
    /**
     * Kept so LoadedState can apply answers that arrived before the questions were grouped.
     */
    private var answers: ArrayList<SurveyAnswer> = ArrayList() //* answers received from the view model to apply on the question list
    /**
     * Each setQuestionData call appends one group; the whole list is wrapped into questionData at
     * the end of the recursion.
     */
    private var questionGroups = ArrayList<Question>() //* full question groups to create the actual questionData
    /**
     * Filled by splitQuestionsAt with the questions after the current group and cleared at the
     * start of every split.
     */
    private var pendingQuestions = ArrayList<PreMoveQuestion>() //* questions not yet added to the question groups

    //* Entry point
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pre_move_in_checklist_survey)


        findViewById<Toolbar>(R.id.basicToolbar).title = getString(R.string.my_unit_card_pre_move_in_checklist_header)
        findViewById<Toolbar>(R.id.basicToolbar).setNavigationOnClickListener { confirmExit() }

        // Restores the snapshot that onSaveInstanceState stored under the same key, before any
        // load call; a missing or wrongly typed value is ignored.
        savedInstanceState?.let { restored ->
            (restored.get("view_model_state") as? SurveyViewState)?.let {
                viewModel.setState(it)
            }
        }

        // Both extras must be Strings. If either is absent, the error is reported and the activity
        // finishes without loading anything; newIntent always sets both.
        val preMoveInId = intent?.extras?.get(SURVEY_ID_EXTRA) as? String ?: run {
            crash("${javaClass.simpleName} started with invalid or missing extra $SURVEY_ID_EXTRA")
            finish()
            null
        }

        if (preMoveInId != null) {
            val userSurveyId = intent?.extras?.get(USER_SURVEY_ID_EXTRA) as? String ?: run {
                crash("${javaClass.simpleName} started with invalid or missing extra $USER_SURVEY_ID_EXTRA")
                finish()
                null
            }

            if (userSurveyId != null) {
                surveyId = userSurveyId
                // Answers are requested before the survey, so answers or questions may arrive
                // first; GetAnswerState and LoadedState each cover both orders.
                viewModel.loadAnswers(surveyId)
                observeViewModel(preMoveInId)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key must match the one read back in onCreate.
        outState.putParcelable("view_model_state", viewModel.snapshotState())
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        // Deferred answers of the last edited group are sent when the activity leaves the
        // foreground.
        if (pendingSubmission != null) {
            viewModel.submitAnswers(surveyId, pendingSubmission!!) //save change on pause
        }
    }

    //*********** variables ***********//
    private val viewModel by lazy { ViewModelProviders.of(this).get(SurveyViewModel::class.java) }
    private val shortAnimTime by lazy { resources.getInteger(android.R.integer.config_shortAnimTime).toLong() }
    /**
     * Inflated in LoadedState; GetAnswerState checks isInitialized before refreshing the progress
     * text from it.
     */
    lateinit var initView: View
    private var animator: ValueAnimator? = null
    /**
     * Set when a group is only partly filled; cleared after a submit succeeds or when the user
     * confirms leaving. confirmExit prompts while it is true.
     */
    var hasUnsavedChanges: Boolean= false

    companion object {
        private const val SURVEY_ID_EXTRA = "com.garberen.android.extras.pre_move_in_id" //* pre move-in survey id
        private const val USER_SURVEY_ID_EXTRA = "com.garberen.android.extras.user_pre_move_in_id" //* user pre move-in survey id
        /**
         * Builds the only intent shape onCreate accepts: both ids as String extras.
         */
        fun newIntent(context: Context, surveyId: String, userSurveyId: String): Intent {
            val intent = Intent(context, PreMoveInSurveyActivity::class.java)
            intent.putExtra(SURVEY_ID_EXTRA, surveyId)
            intent.putExtra(USER_SURVEY_ID_EXTRA, userSurveyId)
            return intent
        }
    }

    /**
     * Back presses and toolbar navigation go through the same unsaved-changes check.
     */
    override fun onBackPressed() = confirmExit()

    //*********** Animation ***********//
    private fun transitionView(container: ViewGroup, old: View, new: View, animationType: Animation) {
        // A running animator is ended, and the new view is swapped in at once, ignoring the
        // requested animation type.
        animator?.let {
            it.end()
            animator = null
            container.removeAllViews()
            container.addView(new)
            return
        }
        // Only Animation.NONE is handled; for any other value with no running animator, the
        // container keeps its current child.
        when (animationType) {
            Animation.NONE -> {
                container.removeAllViews()
                container.addView(new)
            }
        }
    }

    private fun observeViewModel(preMoveInId: String) {
        viewModel.getSurveyState().observe(this@PreMoveInSurveyActivity, Observer {
            Timber.d("$it")
            when (it) {
                is EmptyState -> {
                    //* On loading state change
                    findViewById<FrameLayout>(R.id.surveyContent).removeAllViews()
                    // The loading layout becomes child 0 of surveyContent, which LoadedState later
                    // requires as its current view.
                    layoutInflater.inflate(R.layout.content_survey_loading, findViewById<FrameLayout>(R.id.surveyContent), true)

                }
                is GetAnswerState -> {
                    //* On answers received from the view model
                    answers = it.answers
                    // When answers arrive before the groups exist, they are only stored here and
                    // LoadedState applies them later.
                    if (::questionData.isInitialized) {
                        applyAnswers(answers)
                    }
                    if (::initView.isInitialized ) updateProgressText(initView,questionData)
                    // Skipped while the RecyclerView is computing a layout, because changing
                    // adapter data during a layout pass makes RecyclerView throw.
                    if (::adapter.isInitialized && !(findViewById<RecyclerView>(R.id.recyclerPreMoveInCheckList)).isComputingLayout ) adapter.setCheckList(questionData)
                }
                is LoadedState -> {
                    // The toolbar bar is sized by the raw question count, while updateProgressText
                    // counts groups.
                    findViewById<ProgressBar>(R.id.basicProgress).max = it.survey.questions.size
                    findViewById<ProgressBar>(R.id.basicProgress).progress = 0

                    // requireNotNull throws IllegalArgumentException if surveyContent has no
                    // child, so the loading view from EmptyState must already be in place.
                    val currView = requireNotNull(findViewById<FrameLayout>(R.id.surveyContent).getChildAt(0)) { "No current view while moving to $it" }
                    initView = layoutInflater.inflate(R.layout.content_premovein_checklist, findViewById<FrameLayout>(R.id.surveyContent), false)

                    //hide dismiss button in case of future resident
                    initView.findViewById<TextView>(R.id.dismissPreMoveInChecklistText).visibility = if (Application.getInstance().currentUser.getResidencyStatus() == "future") View.GONE else View.VISIBLE

                    //* Dismiss button
                    initView.findViewById<TextView>(R.id.dismissPreMoveInChecklistText).setOnClickListener { showDismissDialog() }

                    // The introduction is rendered as HTML, with UrlImageGetter supplying images.
                    // API 24 and up use compact mode; older versions use the deprecated overload.
                    if ( it.survey.introduction != null ) {
                        val imageGetter = UrlImageGetter(this@PreMoveInSurveyActivity, initView.findViewById(R.id.surveyIntroDescription))
                        initView.findViewById<TextView>(R.id.surveyIntroDescription).text =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Html.fromHtml(it.survey.introduction, Html.FROM_HTML_MODE_COMPACT, imageGetter, null)
                                } else {
                                    @Suppress("DEPRECATION")
                                    Html.fromHtml(it.survey.introduction, imageGetter, null)
                                }
                    }
                    transitionView(findViewById<FrameLayout>(R.id.surveyContent), currView, initView, it.animation)
                    // Groups the questions synchronously, starting from the survey's first
                    // question id; when this returns normally, questionData is assigned.
                    selectQuestion(it.survey.firstQuestionId, it.survey.questions)

                    if (questionData.questions.isNotEmpty()) {
                        //* Apply answers that arrived before the questions were loaded
                        if (!answers.isNullOrEmpty()) {
                            // Applies answers stored by an earlier GetAnswerState, so completion
                            // flags are correct before the adapter first binds.
                            applyAnswers(answers)
                        }
                        adapter = PremoveChecklistAdapter(
                                questionData,
                                object : ItemCheckListener { //* checkBox change Listener
                                    // Only unchecking a completed group has an effect; any other
                                    // check change just records currentQuestionId.
                                    override fun onOptionChecked(parentPosition: Int, checked: Boolean) {
                                        currentQuestionId = questionData.questions[parentPosition].questionId
                                        if (!checked && questionData.questions[parentPosition].isCompleted) { // withdraw the answers of an unchecked item
                                            // toSubmission never returns null, so let always runs.
                                            // If some child has no answerId, the withdraw list is
                                            // empty, but the local fields are still cleared.
                                            val currentAnswer = questionData.questions[parentPosition].childQuestions.toSubmission()
                                            currentAnswer?.let {
                                                // Local answers are cleared right after the request,
                                                // without waiting for WithdrawAnswerState, which
                                                // only reloads answers.
                                                viewModel.withdrawAnswers(surveyId, it)
                                                questionData.questions[parentPosition].isCompleted = false
                                                questionData.questions[parentPosition].answerId = null
                                                questionData.questions[parentPosition].answerText = null
                                                for (i in 0 until questionData.questions[parentPosition].childQuestions.size) {
                                                    questionData.questions[parentPosition].childQuestions[i].answerId = null
                                                    questionData.questions[parentPosition].childQuestions[i].answerText = null
                                                }
                                            }
                                        }

                                    }
                                },
                                object : AnswerListener {
                                    override fun onAnswered(childQuestions: List<ChildQuestions>, questionId: String, deferSubmission: Boolean) {
                                        currentQuestionId = questionId
                                        // A child counts as filled when its answerText is non-null
                                        // and not blank after trimming. Example: three children
                                        // with texts "a", "  " and null give filledInfo 1, so
                                        // nothing is sent and hasUnsavedChanges becomes true.
                                        var filledInfo = 0
                                        for (item in childQuestions) {
                                            if (item.answerText != null) {
                                                if (item.answerText.toString().trim().isNotEmpty()) {
                                                    filledInfo++
                                                }
                                            }
                                        }

                                        if ( filledInfo == childQuestions.size ) {
                                            // Only the latest deferred group is kept; a new
                                            // deferred answer replaces an earlier unsent one.
                                            if ( deferSubmission ) {
                                                pendingSubmission = childQuestions.toAnswerModel()
                                            }else {
                                                // Sent immediately; AnswerSubmitState then reloads
                                                // answers and resets the pending and unsaved flags.
                                                viewModel.submitAnswers(surveyId,childQuestions.toAnswerModel()!!)
                                            }
                                        }else {
                                            hasUnsavedChanges = true
                                        }
                                    }
                                }

                        )
                        initView.findViewById<RecyclerView>(R.id.recyclerPreMoveInCheckList).adapter = adapter

                    }
                    // Requests answers again so they are merged into the groups that were just
                    // built.
                    viewModel.loadAnswers(surveyId)

                }
                is AnswerSubmitState -> {
                    // Reloading lets applyAnswers pick up the ids of the newly saved answers; this
                    // is the only place that resets pendingSubmission and hasUnsavedChanges.
                    viewModel.loadAnswers(surveyId)
                    pendingSubmission = null
                    hasUnsavedChanges = false
                }
                is WithdrawAnswerState -> {
                    viewModel.loadAnswers(surveyId)
                }
                is ExitState -> {
                    // An optional message is shown as a long network-error toast before the exit
                    // branch runs.
                    it.toastMessage?.let {
                        toastNetworkError(it, duration = Toast.LENGTH_LONG)
                    }
                    when {
                        // A successful exit with an outro finishes only when Done is pressed. A
                        // successful exit without one shows a thanks toast and finishes. Any other
                        // exit finishes silently.
                        it.successfulExit && it.showOutroDialog -> MaterialDialog(this@PreMoveInSurveyActivity)
                                .message(R.string.survey_dialog_for_lease_renewal_thanks)
                                .positiveButton(R.string.done) { finish() }
                                .show()
                        it.successfulExit -> {
                            toast(R.string.survey_toast_thanks, Toast.LENGTH_LONG)
                            finish()
                        }
                        else -> finish()
                    }
                }
            }
        })

        viewModel.networkErrorEvents.observe(this, Observer { toastNetworkError() })

        // Every message event opens a dialog with fixed text; Exit finishes the activity and
        // Cancel only closes the dialog.
        viewModel.messageEvents.observe(this, Observer { message ->
            MaterialDialog(this)
                    .message(text = "Progress will be lost.")
                    .positiveButton(R.string.exit) { finish() }
                    .negativeButton(R.string.cancel)
                    .show()
        })

        // The survey is requested only after all observers are registered.
        viewModel.loadSurvey(preMoveInId)
    }

    //* Establish when to go back or not
    private fun confirmExit() {
        // OK clears the flag before finishing; Cancel keeps the screen and the partial answers.
        if (hasUnsavedChanges) {
            MaterialDialog(this).apply {
                message(text = getString(R.string.pre_move_in_checklist_unsaved_changes))
                positiveButton(R.string.ok) {
                    hasUnsavedChanges = false
                    finish()
                }
                negativeButton(R.string.cancel)
            }.show()
        } else {
            finish()
        }
    }

    /**
     * Returns aList[0..aIndex] and puts the rest into pendingQuestions. Example: with 5 items and
     * aIndex 2, it returns items 0–2 and pendingQuestions gets items 3 and 4. aIndex must be below
     * aList.size, or indexing throws.
     */
    private fun splitQuestionsAt(aIndex: Int, aList: List<PreMoveQuestion>): List<PreMoveQuestion> {
        pendingQuestions.clear()
        val items = mutableListOf<PreMoveQuestion>()
        for (index in 0..aIndex) {
            items.add(aList[index])
        }
        for (index in aIndex+1 until aList.size) {
            pendingQuestions.add(aList[index])
        }
        return items
    }

    /**
     * The first question becomes the group header, with no answer and isCompleted false, and the
     * rest become its children in order; the list must be non-empty, since index 0 is read.
     */
    private fun setQuestionData(aAnsweredList: List<PreMoveQuestion>) {
        val childItems = ArrayList<ChildQuestions>()
        for (x in 1 until aAnsweredList.size) {
            childItems.add(ChildQuestions(aAnsweredList[x].id,aAnsweredList[x].text, null,null, aAnsweredList[x].type,aAnsweredList[x].nextQuestionId, aAnsweredList[x].progress, aAnsweredList[x].choices))
        }
        questionGroups.add(Question(aAnsweredList[0].id,aAnsweredList[0].text, null,null, false, aAnsweredList[0].type,aAnsweredList[0].nextQuestionId, aAnsweredList[0].progress, aAnsweredList[0].choices, childItems))
        if (pendingQuestions.isNotEmpty() && lastAnsweredId.isNotEmpty()) {
            selectQuestion(lastAnsweredId,pendingQuestions)
        } else {
            questionData = PreMoveInFormattedSurvey(questionGroups)
        }
    }

    /**
     * Sorts aList with ItemComparator and cuts off the first group, which runs from index 0 to the
     * last question whose nextQuestionId equals lastAnsweredId. Example: sorted A,B,C,D,E, where
     * A's second choice points to D and B and C also point to D. The position becomes 2, the group
     * is A,B,C, and the recursion continues with D,E starting from D.
     */
    private fun selectQuestion(answeredId: String, aList: List<PreMoveQuestion>) {
        val answeredQuestion = findQuestionById(answeredId, aList)
        val newDataList = aList.sortedWith(ItemComparator())
        val choices = answeredQuestion.choices
        if (choices != null && choices.size > 1) {
            // The cast can throw on unexpected data; the exception is swallowed and lastAnsweredId
            // keeps its previous value, as it also does when there are fewer than two choices.
            try {
                lastAnsweredId = if (choices[1].nextQuestionId != null) choices[1].nextQuestionId as String else ""
            } catch (e: Exception) { // to avoid app crash for unexpected bad data from the server
            }
        }
        // If no later question points to lastAnsweredId, including when it is empty, every
        // remaining question forms one group.
        var nextQuestionPosition = newDataList.size - 1 //* default to last item in list
        for (x in 1 until newDataList.size) {
            if (newDataList[x].nextQuestionId != null && lastAnsweredId == newDataList[x].nextQuestionId) {
                nextQuestionPosition = x
            }
        }

        setQuestionData(splitQuestionsAt(nextQuestionPosition, newDataList))
    }

    /**
     * The last match wins. With no match, the !! throws NullPointerException, so answeredId must
     * be present in the list given to selectQuestion.
     */
    private fun findQuestionById(s: String, items: List<PreMoveQuestion>): PreMoveQuestion {
        var item: PreMoveQuestion? = null
        for (list in items.indices) {
            if (s == items[list].id) {
                item = items[list]
            }
        }
        return item!!
    }

    /**
     * The last match wins; with no match, the !! throws instead of returning null, so the callers'
     * ?.let blocks always run when this returns.
     */
    private fun findQuestionGroup(s: String): Question? {
        var item: Question? = null
        for (list in questionData.questions.indices) {
            if (s == questionData.questions[list].questionId) {
                item = questionData.questions[list]
            }
        }
        return item!!
    }

    //* Apply received answers to the question list
    private fun applyAnswers(answers: ArrayList<SurveyAnswer>) {
        // Each answer is matched by questionId against every group header and every child. Answers
        // with no match are ignored, and questions without a matching answer keep their current
        // values.
        for (list1 in answers.indices) {
            for(list in questionData.questions.indices) {
                if (answers[list1].questionId == questionData.questions[list].questionId) {
                    questionData.questions[list].answerId = answers[list1].id
                    questionData.questions[list].answerText = answers[list1].value
                }
                for (list2 in questionData.questions[list].childQuestions.indices) {
                    if (answers[list1].questionId == questionData.questions[list].childQuestions[list2].questionId) {
                        questionData.questions[list].childQuestions[list2].answerId = answers[list1].id
                        questionData.questions[list].childQuestions[list2].answerText = answers[list1].value
                    }
                }
            }
        }
        // Example: a group with three children, two of which have an answerId, is not completed; a
        // group with no children counts as completed, since 0 equals 0.
        for (children in questionData.questions.indices) {
            var answersNumber = 0
            for (form in questionData.questions[children].childQuestions.indices) {
                if (questionData.questions[children].childQuestions[form].answerId != null) {
                    answersNumber++
                }
            }
            questionData.questions[children].isCompleted = answersNumber == questionData.questions[children].childQuestions.size
        }
    }

    /**
     * Example: 5 groups with 3 completed set the bar to 3 of 5 and build the text with pending
     * count 2, plus either the move-in date or the phrase "you move in".
     */
    private fun updateProgressText(v: View?, data: PreMoveInFormattedSurvey) {
        val formsCount = data.questions.size
        var count = 0
        for (questionForm in data.questions.indices) {
            if (data.questions[questionForm].isCompleted) {
                count++
            }
        }
        // v must not be null; the !! throws otherwise.
        v!!.findViewById<ProgressBar>(R.id.preMoveInChecklistProgressStatus).max = formsCount
        v.findViewById<ProgressBar>(R.id.preMoveInChecklistProgressStatus).progress = count
        val pending = formsCount - count
        when (pending) {
            0 -> v.findViewById<TextView>(R.id.preMoveInChecklistProgress).text = HtmlCompat.fromHtml(v.context.getString(R.string.my_unit_card_pre_move_in_checklist_complete), HtmlCompat.FROM_HTML_MODE_LEGACY)
            else -> {

                if (Application.getInstance().currentUser.movedInAt != null) {
                    // movedInAt is parsed with the server date format and shown as the full month
                    // name and day, in US locale.
                    val formatter = Application.createServerDateFormat()
                    val date = formatter.parse(Application.getInstance().currentUser.movedInAt)
                    val newFormat = SimpleDateFormat("MMMM dd", Locale.US)
                    v.findViewById<TextView>(R.id.preMoveInChecklistProgress).text = HtmlCompat.fromHtml(v.context.getString(R.string.my_unit_card_pre_move_in_checklist_progress, pending.toString(), newFormat.format(date)), HtmlCompat.FROM_HTML_MODE_LEGACY)
                }else {
                    v.findViewById<TextView>(R.id.preMoveInChecklistProgress).text = HtmlCompat.fromHtml(v.context.getString(R.string.my_unit_card_pre_move_in_checklist_progress, pending.toString(), "you move in" ), HtmlCompat.FROM_HTML_MODE_LEGACY)
                }

            }
        }
    }

    //*submit
    //* from adapter event (question is answered)
    private fun List<ChildQuestions>.toAnswerModel(): SurveySubmissionAnswer? {
        // Children that already have an answerId keep it; the rest are sent with a null id.
        val answerList = ArrayList<SurveyAnswer>()
        (0 until size).forEach {
            if (this[it].answerId != null) {
                answerList.add(SurveyAnswer(this[it].answerId!!,this[it].questionId,this[it].answerText))
            }else {
                answerList.add(SurveyAnswer(null, this[it].questionId, this[it].answerText))
            }
        }

        // The group header is added with the value "yes"; currentQuestionId must name the group,
        // or findQuestionGroup throws.
        findQuestionGroup(currentQuestionId)?.let { section ->
            answerList.add(SurveyAnswer(section.answerId, section.questionId,"yes"))
        }
        // Never returns null despite the nullable return type, so callers' !! holds.
        return SurveySubmissionAnswer(currentQuestionId,answerList)
    }

    /**
     * The withdraw list is filled only when every child has an answerId: each child, then the
     * group header, with the values "" and "1". Otherwise the payload is sent with an empty list.
     */
    private fun List<ChildQuestions>.toSubmission(): SurveyWithdrawAnswer? {
        val answerList = ArrayList<WithdrawAnswer>()
        var formFilled = 0
        for (list in indices) {
            if (get(list).answerId != null) {
                formFilled++
            }
        }
        if (formFilled == size) {
            for (list in indices) {
                answerList.add(WithdrawAnswer(get(list).answerId!!, get(list).questionId, "", "1"))
            }
            findQuestionGroup(currentQuestionId)?.let { section ->
                answerList.add(WithdrawAnswer(section.answerId, section.questionId,"","1"))
            }
        }

        return SurveyWithdrawAnswer(currentQuestionId,answerList)
    }

    private fun showDismissDialog() {
        MaterialDialog(this).apply {
            message(R.string.my_unit_card_pre_move_in_checklist_dismiss_message)
            cancelable(true)
            positiveButton(R.string.ok) {
                // Runs in viewModelScope. A non-successful response shows an error toast; an
                // exception is only printed, with no message to the user.
                viewModel.viewModelScope.launch {
                    try {
                        val response = SurveyApi.instance.updateUserSurvey(surveyId)
                        if (response.isSuccessful) {
                            this@PreMoveInSurveyActivity.showToast("Pre move-in checklist dismissed successfully")
                            // confirmExit may still ask about unsaved changes before finishing.
                            confirmExit()
                        } else {
                            this@PreMoveInSurveyActivity.showToast("We were unable to dismiss your checklist. Please try again later and contact support if the problem persists.")
                        }
                    }catch(e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            negativeButton(R.string.cancel, click = DismissDialogAction(this))
        }.show()
    }
}
