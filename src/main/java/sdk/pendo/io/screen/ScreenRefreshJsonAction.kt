/*
 * RxJava consumer that ignores its value and calls ScreenManager.refreshScreenJson.
 */
package sdk.pendo.io.screen

import io.reactivex.rxjava3.functions.Consumer

internal object ScreenRefreshJsonAction: Consumer<Any> {
    override fun accept(t: Any) {
        ScreenManager.refreshScreenJson()
    }

}
