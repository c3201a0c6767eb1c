/*
 * Builds and appends a card that asks the resident to rate and comment on one completed
 * maintenance request, then either submits that review or dismisses it. The card is inflated from
 * the given layout and added to it straight away. The submit and dismiss paths each start a
 * network request whose success handler drops the request from the current user's pending reviews
 * and removes the card from the layout. On failure the handler is left to the
 * SnackbarErrorListener base, built on the same layout.
 */
package com.garberen.android.ui.home.myunit.cards

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import com.garberen.android.Application
import com.garberen.android.model.ServiceRequest
import com.garberen.android.network.SnackbarErrorListener
import com.garberen.android.network.maintenance.DismissMaintenanceRequest
import com.garberen.android.network.maintenance.ReviewMaintenanceRequest
import com.garberen.android.util.closeKeyboard
import com.garberen.android.util.inflate
import com.garberen.android.util.requestFocusAndOpenKeyboard
import com.garberen.android.util.toast
import com.garberen.pennrosemanagementcontainer.R
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

object MaintenanceReviewCard {

    /**
     * A single "y" formats the full year, not a two-digit one, with month and day unpadded.
     */
    private val dateFormat = SimpleDateFormat("M/d/y", Locale.US)

    fun bindCard(maintenanceRequest: ServiceRequest, linearLayout: LinearLayout) {
        val cardView = linearLayout.inflate(R.layout.my_unit_card_maintenance_review)
        linearLayout.addView(cardView)
        // The fixed tag lets code holding only the parent layout find this card among its
        // children.
        cardView.tag = "MaintenanceReviewCard"

        // Keeps the request id on a view inside the card, so the id can be read back from the view
        // tree alone.
        cardView.findViewById<View>(R.id.maintenanceReviewIdHolder).tag = maintenanceRequest.id
        // If closedAt is null, dateCompleted stays null and null is what gets passed as the format
        // argument to the title string.
        val dateCompleted = maintenanceRequest.closedAt?.let { dateFormat.format(it.time) }
        cardView.findViewById<TextView>(R.id.maintenanceReviewCardTitle).text =
                cardView.context.getString(R.string.formatted_my_unit_card_title_maintenance_review, dateCompleted)
        cardView.findViewById<TextView>(R.id.maintenanceReviewCardSummary).text =
                maintenanceRequest.summary
        cardView.findViewById<RatingBar>(R.id.maintenanceReviewCardRatingBar)
                .onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
                    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                        val input = cardView.findViewById<EditText>(R.id.maintenanceReviewCardAdditionalFeedbackInput)
                        input.requestFocusAndOpenKeyboard()
                    }
                }

        cardView.findViewById<Button>(R.id.maintenanceReviewCardSubmitButton)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val comments = cardView
                                .findViewById<EditText>(R.id.maintenanceReviewCardAdditionalFeedbackInput)
                                .text.toString()
                        // The float rating is truncated, not rounded, so 3.5 stars is sent as 3;
                        // an empty feedback box is sent as an empty string.
                        val overallRating = cardView.findViewById<RatingBar>(R.id.maintenanceReviewCardRatingBar)
                                .rating.toInt()

                        ReviewMaintenanceRequest(maintenanceRequest, overallRating, comments,
                                object : SnackbarErrorListener(linearLayout, R.string.error_submitting_maintenance_review) {
                                    override fun onSuccess(jsonResult: JSONObject) {
                                        val app = Application.getInstance()
                                        // The pending review is dropped from the user before the
                                        // view goes, so a rebuild of the list would not show it
                                        // again.
                                        app.currentUser.removeMaintenanceReview(maintenanceRequest)
                                        cardView.context.toast(R.string.msg_maintenance_review_success, Toast.LENGTH_SHORT)
                                        // The keyboard is closed through the input while the card
                                        // is still attached, before the card is removed on the
                                        // next line.
                                        cardView.findViewById<EditText>(R.id.maintenanceReviewCardAdditionalFeedbackInput).closeKeyboard()
                                        linearLayout.removeView(cardView)
                                    }
                                }).fetch()
                    }
                })

        cardView.findViewById<Button>(R.id.maintenanceReviewCardDismissButton)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Dismissing uses the same error message as submitting, and on success
                        // shows no toast and does not touch the keyboard.
                        DismissMaintenanceRequest(maintenanceRequest, object : SnackbarErrorListener(linearLayout,
                                R.string.error_submitting_maintenance_review) {
                            override fun onSuccess(jsonResult: JSONObject) {
                                val app = Application.getInstance()
                                app.currentUser.removeMaintenanceReview(maintenanceRequest)
                                linearLayout.removeView(cardView)
                            }
                        }).fetch()
                    }
                })
    }
}
