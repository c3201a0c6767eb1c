/*
 * Inflates the pre-move-in checklist card and fills its progress line and bar from the survey's
 * answered and total question counts. It wires two actions: a dismiss link that calls the caller's
 * callback, and a button that opens the survey screen. The progress line names the user's move-in
 * date when one is set, otherwise a generic phrase.
 */
package com.garberen.android.ui.home.myunit.cards

import android.view.View
import android.widget.LinearLayout
import androidx.core.text.HtmlCompat
import com.garberen.android.Application
import com.garberen.android.model.PreMoveInChecklistCardData
import com.garberen.android.ui.premoveinchecklist.PreMoveInSurveyActivity
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.my_unit_card_pre_move_in_checklist.view.*
import java.text.SimpleDateFormat
import java.util.Locale

object PreMoveInChecklistCard {

    fun buildPreMoveInChecklistCard(
            preMoveInChecklistCardData: PreMoveInChecklistCardData,
            container: LinearLayout,
            onDismissPreMoveInChecklist: () -> Unit) {
        val card = container.inflate(R.layout.my_unit_card_pre_move_in_checklist)
        container.addView(card)
        // Both counts must be non-null or this throws. For example, 10 questions with 4 answered
        // gives "6", which is passed as a string into the resource text. Only an exact zero shows
        // the completion message.
        val remaining = (preMoveInChecklistCardData.totalQuestions!!.toInt() - preMoveInChecklistCardData.totalAnswered!!.toInt()).toString()
        if (remaining.toInt() == 0) {
            card.preMoveInChecklistProgressText.text = card.context.getString(R.string.my_unit_card_pre_move_in_checklist_complete)
        } else {
            if (Application.getInstance().currentUser.movedInAt != null) {
                // The server timestamp is re-formatted as MM/dd/yyyy in the US locale, and the
                // built string is parsed as HTML, so the resource text may carry markup.
                val movedInDate = Application.createServerDateFormat().parse(Application.getInstance().currentUser.movedInAt)
                val dateString = SimpleDateFormat("MM/dd/yyyy", Locale.US).format(movedInDate)
                val progressText = card.context.getString(R.string.my_unit_card_pre_move_in_checklist_progress, remaining, dateString)
                card.preMoveInChecklistProgressText.text = HtmlCompat.fromHtml(progressText, HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                // Without a move-in date, the literal phrase fills the date slot and the text is
                // set without HTML parsing.
                card.preMoveInChecklistProgressText.text = card.context.getString(R.string.my_unit_card_pre_move_in_checklist_progress, remaining, "you move in")
            }
        }
        // The bar uses the raw counts, so 4 answered out of 10 fills it 40 percent.
        card.preMoveInChecklistProgressBar.max = preMoveInChecklistCardData.totalQuestions!!.toInt()
        card.preMoveInChecklistProgressBar.progress = preMoveInChecklistCardData.totalAnswered!!.toInt()
        // Future residents cannot dismiss the checklist
        card.dismissPreMoveInChecklistText.visibility = if (Application.getInstance().currentUser.residencyStatus == "future") View.GONE else View.VISIBLE
        card.dismissPreMoveInChecklistText.setOnClickListener { onDismissPreMoveInChecklist() }
        card.buttonOpenChecklist.setOnClickListener {
            container.context.startActivity(PreMoveInSurveyActivity.newIntent(container.context,
                    preMoveInChecklistCardData.surveyId!!,
                    preMoveInChecklistCardData.userSurveyId!!))
        }
    }
}
