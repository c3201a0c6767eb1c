/*
 * Pushes true to ScreenManager's layout subject on focus gain or loss alike.
 */
package sdk.pendo.io.screen

import android.view.ViewTreeObserver

internal object WindowFocusListener: ViewTreeObserver.OnWindowFocusChangeListener{
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ScreenManager.getLayoutSubject()?.onNext(true)
    }
}
