/*
 * Fills a survey card with its name and expiry text and makes the whole card open that survey's
 * screen when tapped.
 */
package com.garberen.android.ui.messages.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.feed.SurveyMessagable
import com.garberen.android.ui.survey.SurveyActivity
import kotlinx.android.synthetic.main.messagable_survey_card_layout.view.*

class SurveyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(surveyMessagable: SurveyMessagable) {
        itemView.surveyMessagableName.text = surveyMessagable.name
        itemView.surveyMessagableExpiresOn.text = surveyMessagable.expiresOn
        // A fresh listener on each bind captures the current survey, so a recycled card never
        // opens the previous row's survey. A null messagableId throws only when the card is
        // tapped.
        itemView.setOnClickListener(
            SurveyClickListener(
                itemView,
                surveyMessagable
            )
        )
    }

    private class SurveyClickListener(private val itemView: View,
                                      private val surveyMessagable:
                                      SurveyMessagable) : View.OnClickListener {
        override fun onClick(v: View?) {
            itemView.context.startActivity(SurveyActivity.createIntent(
                itemView.context, surveyMessagable.messagableId!!))
        }
    }
}
