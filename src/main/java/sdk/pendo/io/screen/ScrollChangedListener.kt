/*
 * Pushes true into ScreenManager's scroll subject, if set, on each scroll change.
 */
package sdk.pendo.io.screen

import android.view.ViewTreeObserver

internal object ScrollChangedListener: ViewTreeObserver.OnScrollChangedListener{
    override fun onScrollChanged() {
        ScreenManager.scrollSubject?.onNext(true)
    }
}
