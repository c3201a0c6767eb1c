/*
 * A shared Play Core failure listener that ignores the exception it receives.
 */
package com.garberen.android.ui.home.myunit

import com.google.android.play.core.tasks.OnFailureListener

object DismissFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
    }

}
