/*
 * Renders the maintenance-requests card with status-dependent empty text and add button, then one
 * row per request. Each row shows the formatted creation date as title, the summary as subtitle
 * and the request photo URL as image. Rows have no options menu; instead the whole row is
 * clickable and hands its request to the caller.
 */
package com.garberen.android.ui.home.myunit.cards

import android.widget.LinearLayout
import com.garberen.android.Application
import com.garberen.android.model.ServiceRequest
import com.garberen.android.util.AppUtils
import com.garberen.pennrosemanagementcontainer.R

object MaintenanceRequestsCard {
    fun renderMaintenanceRequests(
            maintenanceRequests: List<ServiceRequest>,
            rootLayout: LinearLayout, onAddClick: () -> Unit,
            onMaintenanceRequestClick: (ServiceRequest) -> Unit) {
        val viewGroup = MyUnitCard.buildCard(rootLayout,
                R.string.my_unit_card_title_maintenance_requests,
                empty_text_id = when (Application.getInstance().currentUser.residencyStatus) {
                    "future" -> R.string.my_unit_card_empty_text_maintenance_requests_future_resident
                    else -> R.string.my_unit_card_empty_text_maintenance_requests
                },
                icon = R.drawable.card_background_maintenance_requests, onAddClick = onAddClick,
                showAddButton = Application.getInstance().currentUser.residencyStatus != "future",
                showEmptyState = maintenanceRequests.isEmpty())

        rootLayout.addView(viewGroup)

        for (maintenanceRequest in maintenanceRequests) {
            val row = MyUnitRowCard.buildRow(viewGroup.findViewById(R.id.myUnitCardRowLayout),
                    AppUtils.formatMyUnitDate(maintenanceRequest.createdAt), maintenanceRequest.summary,
                    showOptions = false,
                    image_url = maintenanceRequest.photoUrl)
            viewGroup.findViewById<LinearLayout>(R.id.myUnitCardRowLayout).addView(row)
            // Each click lambda captures its own loop element, so tapping a row reports that row's
            // request and not the last one in the list.
            row.setOnClickListener {
                onMaintenanceRequestClick(maintenanceRequest)
            }
        }
    }
}
