package com.garberen.android.ui.home.myunit

import com.google.android.play.core.tasks.OnSuccessListener
import com.garberen.android.AppPreferences

object DismissSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        var value =
            AppPreferences.getAppRatingPopupShownOrCancel()
        value++
        AppPreferences.setAppRatingPopupShownOrCancel(
            value
        )

        // resets the authorized entrant preference
        AppPreferences.setResidentAuthorizedEntrant(false)
        // resets the bulletin post preference
        AppPreferences.setResidentBulletinPost(false)
        // resets the pet registration preference
        AppPreferences.setResidentPetRegistered(false)
        // resets the messaged management preference
        AppPreferences.setResidentMessagedMgt(false)
        // resets the replied to a message preference
        AppPreferences.setResidentRepliedMessage(false)
        // resets the replied to a community post preference
        AppPreferences.setResidentRepliedCommunityPost(false)
    }

}
