/*
 * Fills the card for the maintenance request that a conversation is about: an optional photo, a
 * localized status line, the summary and an optional category. Its last line depends on whether
 * the resident must be present. An unrecognized status is reported through captureMessage instead
 * of failing the bind.
 */
package com.garberen.android.ui.messages.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.Application
import com.garberen.android.feed.MaintenanceRequestMessagable
import com.garberen.android.util.loadImageUrl
import com.garberen.android.util.captureMessage
import com.garberen.android.util.setVisible
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.messagable_maintenance_request_card_layout.view.*

class MaintenanceRequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(maintenanceRequestMessagable: MaintenanceRequestMessagable) {
        // Visibility is set on every bind because views are recycled, and a null or empty photoUrl
        // hides the image.
        itemView.messagableMaintenanceRequestImage.setVisible(
                !maintenanceRequestMessagable.photoUrl.isNullOrEmpty())

        itemView.messagableMaintenanceRequestImage.loadImageUrl(maintenanceRequestMessagable.photoUrl)

        // Only the exact lowercase strings new, open and closed map to localized labels. Anything
        // else, for example "Open", falls to the else branch, is reported, and shows "-" inside
        // the info text.
        val statusString = when (maintenanceRequestMessagable.status) {
            "new" -> itemView.context.getString(
                    R.string.messagable_maintenance_request_status_new)

            "open" -> itemView.context.getString(
                    R.string.messagable_maintenance_request_status_open)

            "closed" -> itemView.context.getString(
                    R.string.messagable_maintenance_request_status_closed)

            else -> {
                captureMessage("Unknown maintenance request status: ${maintenanceRequestMessagable.status}")
                "-"
            }
        }
        itemView.messagableMaintenanceRequestInfoText.text = itemView.context.getString(
                R.string.messagable_maintenance_request_card_info, statusString)
        itemView.messagableMaintenanceRequestSummaryText.text = maintenanceRequestMessagable.summary
        val category = maintenanceRequestMessagable.category
        // The category view is hidden when the category is null or empty. Its text is still
        // overwritten, so a recycled row never keeps a previous category.
        itemView.messagableMaintenanceRequestCategoryText.setVisible(!category.isNullOrEmpty())
        itemView.messagableMaintenanceRequestCategoryText.text = category

        // When the resident must be present, the availability string embeds scheduleInfo.
        // Otherwise the building-wide permission text from the application instance is shown.
        itemView.messagableMaintenanceRequestResidentRequiredText.text = if (maintenanceRequestMessagable.residentRequired)
            itemView.context.getString(
                    R.string.messagable_maintenance_request_resident_availability,
                    maintenanceRequestMessagable.scheduleInfo)
        else
            Application.getInstance().building.maintenancePermissionText
    }
}
