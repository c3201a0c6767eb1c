package com.garberen.android.ui.home.myunit

import com.google.android.play.core.tasks.OnSuccessListener
import com.garberen.android.AppPreferences

/**
 * Counts each successful completion and clears the resident activity flags, so they must be earned
 * again.
 */
object DismissSuccessListener : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        // Read, increment by one, write back. For example, 2 becomes 3.
        var value =
            AppPreferences.appRatingPopupShownOrCancel
        value++
        AppPreferences.appRatingPopupShownOrCancel = value

        // resets the authorized entrant preference
        AppPreferences.residentAuthorizedEntrant = false
        // resets the bulletin post preference
        AppPreferences.residentBulletinPost = false
        // resets the pet registration preference
        AppPreferences.residentPetRegistered = false
        // resets the messaged management preference
        AppPreferences.residentMessagedMgt = false
        // resets the replied to a message preference
        AppPreferences.residentRepliedMessage = false
        // resets the replied to a community post preference
        AppPreferences.residentRepliedCommunityPost = false
    }

}
