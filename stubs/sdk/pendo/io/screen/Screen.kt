// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.screen

import android.app.Activity
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import sdk.pendo.io.layout.LayoutState
import sdk.pendo.io.logging.InsertLogger

object ScreenManager {
    @Volatile
    var activityReference: WeakReference<Activity> = WeakReference(null)
    @Volatile
    var globalLayoutState: LayoutState? = null
    val scrollSubject = BehaviorSubject.create<Boolean>()
    private val layoutSubject = BehaviorSubject.create<Boolean>()

    fun getLayoutSubject(): BehaviorSubject<Boolean> = layoutSubject

    fun refreshScreen() {
        InsertLogger.d("Refreshing screen of ${activityReference.get()?.localClassName}.")
    }

    fun refreshScreenJson() {
        InsertLogger.d("Refreshing screen JSON of ${activityReference.get()?.localClassName}.")
    }
}

class ApplicationFlowManager private constructor() {
    @Volatile
    var suspended = false

    fun isSuspended(): Boolean = suspended

    companion object {
        private val instance = ApplicationFlowManager()

        @JvmStatic
        fun getInstance(): ApplicationFlowManager = instance
    }
}
