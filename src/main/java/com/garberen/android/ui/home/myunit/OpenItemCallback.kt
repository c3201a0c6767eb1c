package com.garberen.android.ui.home.myunit

import com.garberen.android.model.PreMoveInChecklistCardData

class OpenItemCallback (
    private val item: PreMoveInChecklistCardData,
    private val activity: HomeScreenActivity
): () -> Unit {
    fun openItem() {
        activity.showChecklistDismissDialog(item)
    }

    override fun invoke() {
        openItem()
    }
}
