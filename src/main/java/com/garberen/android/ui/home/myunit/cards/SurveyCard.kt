/*
 * Inflates the survey card and shows its name and expiry text as given. On Start it passes the
 * survey id to the caller; the id must be non-null or the click throws.
 */
package com.garberen.android.ui.home.myunit.cards

import android.widget.LinearLayout
import com.garberen.android.model.SurveyCardData
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.my_unit_card_survey.view.*

object SurveyCard {

    fun buildSurveyCard(
            surveyCardData: SurveyCardData,
            container: LinearLayout,
            onStartClick: (surveyId: String) -> Unit) {
        val card = container.inflate(R.layout.my_unit_card_survey)
        container.addView(card)
        card.surveyCardName.text = surveyCardData.name
        card.surveyCardDueBy.text = surveyCardData.expiresOn
        card.buttonStart.setOnClickListener { onStartClick(surveyCardData.surveyId!!) }
    }
}
