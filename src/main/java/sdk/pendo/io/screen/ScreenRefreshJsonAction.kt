package sdk.pendo.io.screen

import sdk.pendo.io.functions.PendoConsumer

internal object ScreenRefreshJsonAction: PendoConsumer<Any> {
    override fun accept(t: Any) {
        ScreenManager.refreshScreenJson()
    }

}
