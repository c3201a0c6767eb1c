package com.garberen.android.ui.home.myunit

import androidx.lifecycle.viewModelScope
import com.garberen.android.data.checklist.SurveyApi
import com.garberen.android.model.PreMoveInChecklistCardData
import com.garberen.android.util.toastMessage
import f.a.a.d_2
import kotlinx.coroutines.launch

class ChecklistDialogCallback (
    private val activity: HomeScreenActivity,
    private val card: PreMoveInChecklistCardData
): (d_2)->Unit {
    fun onDialogConfirmed(dialog: d_2) {
        try {
           activity.viewModel.viewModelScope.launch {
               val checklistResponse = SurveyApi.instance.updateUserSurvey(card.userSurveyId)

               if (checklistResponse.isSuccessful) {
                   activity.toastMessage("Pre move-in checklist dismissed successfully")
                   activity.viewModel.reload()
               } else {
                   activity.toastMessage("We were unable to dismiss your checklist. Please try again later and contact support if the problem persists.")
               }
           }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun invoke(dialog: d_2) {
        onDialogConfirmed(dialog)
    }

}
