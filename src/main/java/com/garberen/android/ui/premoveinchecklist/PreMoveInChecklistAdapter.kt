/*
 * Recycler adapter that lists the child questions of one parent question and picks a free-text or
 * yes/no row from each child's type. Each holder shows the child's text and stored answer, then
 * reports edits through the ChildQuestionListener with the child's position and the parent's id.
 * Free-text edits are sent deferred on each keystroke and not deferred on the keyboard's done
 * action, while yes/no choices are always sent not deferred. Holders detach their listeners before
 * restoring stored answers, so rebinding does not report changes.
 */
package com.garberen.android.ui.premoveinchecklist

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Question
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R

class PreMoveInChecklistAdapter(
    private var parentQuestion: Question,
    private var childQuestionListener: ChildQuestionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = parentQuestion.childQuestions.size

    override fun getItemViewType(position: Int): Int {
        // Matching ignores case on the type's string form; for example, a type printing as
        // FREE_TEXT becomes free_text and maps to view type 1.
        val questionType = parentQuestion.childQuestions[position].type.toString().lowercase()
        // Any other type throws, so every child must be free text or yes/no.
        return when (questionType) {
            "free_text" -> {
                CHILD_QUESTION_FREE_TEXT
            }

            "yes_no" -> {
                CHILD_QUESTION_YES_NO
            }

            else -> throw IllegalArgumentException("Invalid data type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FreeTextViewHolder -> holder.bind(parentQuestion, childQuestionListener, position)
            is YesNoViewHolder -> holder.bind(parentQuestion, childQuestionListener, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only view type 2 gets the yes/no layout; every other type falls back to the free-text
        // row.
        return when (viewType) {
            CHILD_QUESTION_YES_NO -> YesNoViewHolder(
                parent.inflate(
                    R.layout.row_child_content_premove_in_checklist_yes_no
                )
            )

            else -> FreeTextViewHolder(
                parent.inflate(
                    R.layout.row_child_content_premove_in_checklist_free_text
                )
            )
        }
    }

    private class FreeTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Keeps the watcher added on the last bind so a recycled holder can remove it before the
         * next bind.
         */
        private var watcher: TextWatcher? = null

        fun bind(
            parentData: Question,
            childQuestionListener: ChildQuestionListener,
            position: Int
        ) {
            val childQuestions = parentData.childQuestions
            itemView.findViewById<TextView>(R.id.preMoveInQuestionFreeTextText).text =
                childQuestions[position].text

            val input = itemView.findViewById<EditText>(R.id.preMoveInQuestionFreeTextInput)
            // Removing the previous watcher first stops setText from reporting the stored answer
            // as a user edit under the previous row's position.
            input.removeTextChangedListener(watcher)
            input.setText(childQuestions[position].answerText)

            input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    /*NO OP*/
                }

                // Each keystroke sends the whole current text with deferral set, which leaves
                // submission for later.
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    childQuestionListener.onChildAnswerChanged(
                        position,
                        input.text.toString(),
                        parentData.id,
                        true
                    )
                }

                override fun afterTextChanged(s: Editable?) {
                    /*NO OP*/
                }
            }.also { watcher = it })

            // The done action sends the same text without deferral.
            input.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    childQuestionListener.onChildAnswerChanged(
                        position,
                        input.text.toString(),
                        parentData.id,
                        false
                    )
                }
                // Returning false leaves the done action unconsumed, so the keyboard's default
                // handling still runs.
                false
            }
        }
    }

    private class YesNoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            parentData: Question,
            childQuestionListener: ChildQuestionListener,
            position: Int
        ) {
            val childQuestions = parentData.childQuestions
            itemView.findViewById<TextView>(R.id.preMoveInQuestionYesNoText).text =
                childQuestions[position].text

            // Detaching the listener first keeps the checks made in code below from being reported
            // as a new answer.
            itemView.findViewById<RadioGroup>(R.id.preMoveInQuestionYesNoRadioGroup).setOnCheckedChangeListener(null)
            // A stored answer of yes in any letter case checks Yes, any other non-null text checks
            // No, and null clears both buttons.
            childQuestions[position].answerText?.let {
                if (it.equals("yes", true)) {
                    itemView.findViewById<RadioButton>(R.id.rbYes).isChecked = true
                } else {
                    itemView.findViewById<RadioButton>(R.id.rbNo).isChecked = true
                }
            } ?: run {
                itemView.findViewById<RadioGroup>(R.id.preMoveInQuestionYesNoRadioGroup).clearCheck()
            }

            itemView.findViewById<RadioGroup>(R.id.preMoveInQuestionYesNoRadioGroup)
                .setOnCheckedChangeListener { group, checkId ->
                    // Cleared groups report no checked view; the index is then -1 and nothing is sent
                    val checkedRadio = group.findViewById<View>(checkId)
                    // The value sent comes from the button's index in the group, so the layout
                    // must keep Yes first and No second.
                    when (group.indexOfChild(checkedRadio)) {
                        0 -> {
                            childQuestionListener.onChildAnswerChanged(position, "Yes", parentData.id, false)
                        }

                        1 -> {
                            childQuestionListener.onChildAnswerChanged(position, "No", parentData.id, false)
                        }
                    }
                }
        }
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder.
         */
        private const val CHILD_QUESTION_FREE_TEXT = 1
        private const val CHILD_QUESTION_YES_NO = 2
    }
}
