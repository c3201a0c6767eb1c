/*
 * An RxJava consumer that ignores its emitted value and works on the activity passed at
 * construction, storing the new state in ScreenManager before applying its root view and
 * refreshing the screen JSON.
 */
package sdk.pendo.io.screen

import android.app.Activity
import io.reactivex.rxjava3.functions.Consumer
import sdk.pendo.io.logging.InsertLogger
import sdk.pendo.io.layout.LayoutStateHelper
import sdk.pendo.io.sdk.react.PlatformStateManager

// Rebuilds the layout state for a resumed activity, using the React root when available.
internal class ActivityResumeHandler<T>(private val activity: Activity): Consumer<Any> {
    override fun accept(t: Any) {
        ScreenManager.globalLayoutState =
            LayoutStateHelper.buildState(activity)
        // The root view is read back from the stored state, so a missing one skips both the root
        // apply and the JSON refresh and only logs a warning.
        val rootView = ScreenManager.globalLayoutState?.rootView?.get()
        if (rootView != null) {
            if (PlatformStateManager.isRnAppAndRootTagValid()) {
                LayoutStateHelper.applyReactRoot(PlatformStateManager.getReactRoot(rootView))
            } else {
                LayoutStateHelper.applyRootView(rootView)
            }
            ScreenManager.refreshScreenJson()
        } else {
            InsertLogger.w("ScreenManager onActivityResumed -> root view is null")
        }
    }
}
