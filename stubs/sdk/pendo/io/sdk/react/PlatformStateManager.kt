// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.sdk.react

import android.view.View

object PlatformStateManager {
    @Volatile
    var reactNativeApp = false
    @Volatile
    var reactNativeAnalyticsEnabled = false
    @Volatile
    var reactRootTag = View.NO_ID
    @Volatile
    var rnnClickDelayMs: Long = 0

    fun isNativeApp(): Boolean = !reactNativeApp

    fun isReactNativeAnalyticsEnabled(): Boolean = reactNativeApp && reactNativeAnalyticsEnabled

    fun isRnAppAndRootTagValid(): Boolean = reactNativeApp && reactRootTag != View.NO_ID

    /** React Native gives each view its react tag as id. */
    fun getReactRoot(rootView: View): View? = rootView.findViewById(reactRootTag)
}
