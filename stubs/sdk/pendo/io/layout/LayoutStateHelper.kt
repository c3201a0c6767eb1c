// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.layout

import android.app.Activity
import android.view.View
import java.lang.ref.WeakReference

class LayoutState(val rootView: WeakReference<View>)

object LayoutStateHelper {
    /** Root view that the layout is read from. */
    @Volatile
    var root: WeakReference<View> = WeakReference(null)
        private set

    fun buildState(activity: Activity): LayoutState = LayoutState(WeakReference(activity.window?.decorView))

    fun applyRootView(rootView: View) {
        root = WeakReference(rootView)
    }

    fun applyReactRoot(reactRoot: View?) {
        if (reactRoot != null) {
            applyRootView(reactRoot)
        }
    }
}
