/*
 * A shared Play Core task completion listener whose onComplete takes no action for any task.
 */
package com.garberen.android.ui.home.myunit

import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task

object DismissCompleteListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
    }

}
