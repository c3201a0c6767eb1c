/*
 * When invoked with no arguments, it asks the activity to show the dismiss dialog for the captured
 * checklist card.
 */
package com.garberen.android.ui.home.myunit

import com.garberen.android.model.PreMoveInChecklistCardData

class ChecklistDismissCallback (
    private val item: PreMoveInChecklistCardData,
    private val activity: HomeScreenActivity
): () -> Unit {
    fun showDismissDialog() {
        activity.showChecklistDismissDialog(item)
    }

    override fun invoke() {
        showDismissDialog()
    }
}
