// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.display

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import java.lang.ref.WeakReference
import sdk.pendo.io.actions.ToolTipVisualInsert
import sdk.pendo.io.activities.InsertVisualActivity
import sdk.pendo.io.inserts.VisualInsertFactory
import sdk.pendo.io.logging.InsertLogger
import sdk.pendo.io.screen.ScreenManager

object FullScreenLauncher {
    /** Starts [InsertVisualActivity] from the current activity; false when there is none. */
    fun launch(intent: Intent, guideId: String?, guideStepIndex: Int, isPreview: Boolean): Boolean {
        val activity = ScreenManager.activityReference.get() ?: return false
        intent.setClass(activity, InsertVisualActivity::class.java).putExtra("guideStepIndex", guideStepIndex)
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            InsertLogger.e(e, e.message, "guideId: $guideId preview: $isPreview")
            false
        }
    }
}

object VisualInsertShower {
    @Volatile
    var currentInsert: ToolTipVisualInsert? = null
        private set

    fun show(
        anchor: WeakReference<View>?,
        insert: ToolTipVisualInsert,
        builder: VisualInsertFactory.Builder,
        activationEvent: String?
    ) {
        currentInsert = insert
        InsertLogger.d("Showing tooltip ${builder.guideModel?.guideId} on ${anchor?.get()} ($activationEvent).")
    }
}
