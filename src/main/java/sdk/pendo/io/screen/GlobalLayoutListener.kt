/*
 * Pushes true into ScreenManager's layout subject, if any, on each global layout.
 */
package sdk.pendo.io.screen

import android.view.ViewTreeObserver

internal object GlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener{
    override fun onGlobalLayout() {
        ScreenManager.getLayoutSubject()?.onNext(true)
    }

}
