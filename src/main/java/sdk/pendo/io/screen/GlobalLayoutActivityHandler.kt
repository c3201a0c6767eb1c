/*
 * An RxJava consumer that ignores its emitted value and reads the activity currently tracked by
 * ScreenManager, stores a freshly built layout state there, applies its root view and refreshes
 * the screen.
 */
package sdk.pendo.io.screen

import io.reactivex.rxjava3.functions.Consumer
import sdk.pendo.io.logging.InsertLogger
import sdk.pendo.io.layout.LayoutStateHelper
import sdk.pendo.io.sdk.react.PlatformStateManager

// Rebuilds the layout state of the current activity on global layout changes (native apps only).
internal object GlobalLayoutActivityHandler : Consumer<Any> {
    override fun accept(t: Any) {
        if (PlatformStateManager.isNativeApp()) {
            val activity = ScreenManager.activityReference.get()
            if (activity != null) {
                ScreenManager.globalLayoutState =
                    LayoutStateHelper.buildState(activity)
                val rootView = ScreenManager.globalLayoutState?.rootView?.get()
                if (rootView != null) {
                    LayoutStateHelper.applyRootView(rootView)
                } else {
                    InsertLogger.w("ScreenManager mGlobalLayoutStateChangeSubject -> root view is null")
                }
                // Unlike in ActivityResumeHandler, a null root view still reaches this refresh;
                // only a missing activity skips it.
                ScreenManager.refreshScreen()
            } else {
                InsertLogger.w("ScreenManager mGlobalLayoutStateChangeSubject -> activity is null")
            }
        }
    }
}
