/*
 * Adds a card for a move-in report that shows its due date and remaining days, with a button
 * labelled start or resume depending on whether the report has been started. The button only
 * forwards the click to the caller's callback.
 */
package com.garberen.android.ui.home.myunit.cards

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.garberen.android.model.MoveInReport
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R
import java.text.SimpleDateFormat
import java.util.Locale

object MoveInReportCard {

    /**
     * No year is shown, so a due date formats like month/day only.
     */
    private val dateFormat = SimpleDateFormat("M/d", Locale.US)

    fun bindCard(moveInReport: MoveInReport, linearLayout: LinearLayout, onGetStartedClick: () -> Unit) {
        val card = linearLayout.inflate(R.layout.my_unit_card_move_in_report)
        linearLayout.addView(card)

        val formattedDate = dateFormat.format(moveInReport.dueAt)
        val daysLeft = moveInReport.daysLeft
        // daysLeft only picks the plural form here; the formatted date is the single format
        // argument.
        card.findViewById<TextView>(R.id.moveInReportDueBy).text = card.context.resources
                .getQuantityString(R.plurals.my_unit_card_move_in_report_due_by, daysLeft, formattedDate)

        // daysLeft both picks the plural form and fills the text, so 1 gives the singular wording
        // and 3 the plural.
        card.findViewById<TextView>(R.id.moveInReportDaysLeft).text = card.context.resources
                .getQuantityString(R.plurals.my_unit_card_move_in_report_days_left, daysLeft, daysLeft)

        card.findViewById<Button>(R.id.moveInReportStartButton).text =
                if (moveInReport.started) card.context.getString(R.string.my_unit_card_move_in_button_resume)
                else card.context.getString(R.string.my_unit_card_move_in_button_start)

        card.findViewById<Button>(R.id.moveInReportStartButton)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onGetStartedClick.invoke()
                    }
                })
    }
}
