/*
 * Runs when the user confirms the checklist dismiss dialog. It launches on the view model's scope
 * and calls updateUserSurvey with the card's survey id. On success it shows a toast and refreshes
 * the current user; otherwise it shows an error toast.
 */
package com.garberen.android.ui.home.myunit

import androidx.lifecycle.viewModelScope
import com.garberen.android.data.checklist.SurveyApi
import com.garberen.android.model.PreMoveInChecklistCardData
import com.garberen.android.util.toastMessage
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.launch

class ChecklistDialogCallback (
    private val activity: HomeScreenActivity,
    private val card: PreMoveInChecklistCardData
): (MaterialDialog)->Unit {
    fun onDialogConfirmed(dialog: MaterialDialog) {
        activity.viewModel.viewModelScope.launch {
           try {
               // A null userSurveyId makes !! throw inside the try, so the exception is caught and
               // printed and no toast appears.
               val checklistResponse = SurveyApi.instance.updateUserSurvey(card.userSurveyId!!)

               if (checklistResponse.isSuccessful) {
                   activity.toastMessage("Pre move-in checklist dismissed successfully")
                   activity.viewModel.refreshCurrentUser()
               } else {
                   activity.toastMessage("We were unable to dismiss your checklist. Please try again later and contact support if the problem persists.")
               }
           } catch (e: Exception) {
               // Network and other failures only print a stack trace; the user sees no message.
               e.printStackTrace()
           }
        }
    }

    /**
     * The dialog argument is ignored; the card captured at construction decides what is dismissed.
     */
    override fun invoke(dialog: MaterialDialog) {
        onDialogConfirmed(dialog)
    }

}
