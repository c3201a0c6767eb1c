/*
 * RxJava consumer that ignores its value and calls ScreenManager.refreshScreen.
 */
package sdk.pendo.io.screen

import io.reactivex.rxjava3.functions.Consumer

internal object ScreenRefreshAction: Consumer<Any> {
    override fun accept(t: Any) {
        ScreenManager.refreshScreen()
    }
}
