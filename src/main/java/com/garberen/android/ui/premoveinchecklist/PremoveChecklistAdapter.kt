/*
 * Shows one row per top-level survey question, with its text, a completion checkbox and a nested
 * list of child questions that is visible only while the checkbox is checked. Edits to a child
 * answer are written into that question's childQuestions and then passed, as the whole child list,
 * to answerSubmitListener. Checkbox toggles go to parentQuestionClickListener with the row
 * position. setCheckList swaps in a new survey and rebinds every row.
 */
package com.garberen.android.ui.premoveinchecklist

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.PreMoveInFormattedSurvey
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.row_content_premove_in_checklist.view.*

class PremoveChecklistAdapter(private var checkList: PreMoveInFormattedSurvey,
                               val parentQuestionClickListener: ItemCheckListener,
                               val answerSubmitListener: AnswerListener) :
        RecyclerView.Adapter<PremoveChecklistAdapter.ChecklistViewHolder>() {

    override fun getItemCount(): Int {
        return checkList.questions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChecklistViewHolder {
        return ChecklistViewHolder(parent.inflate(R.layout.row_content_premove_in_checklist))
    }

    override fun onBindViewHolder(holder: ChecklistViewHolder, position: Int) {
        val question = checkList.questions[position]
        holder.itemView.textPrimary.text = question.text
        // A new child adapter is built on every bind and captures this row's question, so child
        // edits change that question object in place.
        holder.itemView.rvChildQuestions.adapter =
                PreMoveInChecklistAdapter(question, object : ChildQuestionListener {
                    override fun onChildAnswerChanged(
                        childPos: Int,
                        value: String, questionId: String, deferSubmission: Boolean
                    ) {
                        // The model is updated before the listener runs, so the list it receives
                        // already holds the new value.
                        question.childQuestions[childPos].answerText = value
                        answerSubmitListener.onAnswered(
                            question.childQuestions,
                            questionId,
                            deferSubmission
                        )
                    }
                })
        // Clears the old listener first. Otherwise setting isChecked on a recycled row would fire
        // the previous row's listener, reporting a change the user never made for a stale
        // position.
        holder.itemView.chPrimary.setOnCheckedChangeListener(null)
        holder.itemView.chPrimary.isChecked = question.isCompleted
        setChildVisibility(holder.itemView.chPrimary.isChecked, holder.itemView.rvChildQuestions)
        holder.itemView.chPrimary.setOnCheckedChangeListener(
            CheckedChangeListener(holder.itemView, this, position)
        )
    }

    private fun setChildVisibility(visible: Boolean, view: RecyclerView) {
        if (visible)
            view.visibility = View.VISIBLE
        else
            view.visibility = View.GONE
    }

    // Holds the position captured at bind time, not a position looked up when the checkbox is
    // clicked.
    private class CheckedChangeListener(
        private val holderView: View, private val adapter: PremoveChecklistAdapter,
        private val position: Int
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            adapter.setChildVisibility(isChecked, holderView.rvChildQuestions)
            // The question's isCompleted is not changed here. Each rebind restores the checkbox
            // from the model, so the model is left to the listener.
            adapter.parentQuestionClickListener.onOptionChecked(position, isChecked)
        }

    }

    class ChecklistViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // notifyDataSetChanged rebinds all rows, rebuilding each nested child adapter.
    fun setCheckList(value: PreMoveInFormattedSurvey) {
        checkList = value
        notifyDataSetChanged()
    }
}
