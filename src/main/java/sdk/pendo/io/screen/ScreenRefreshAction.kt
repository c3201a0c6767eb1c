package sdk.pendo.io.screen

import sdk.pendo.io.functions.PendoConsumer

internal object ScreenRefreshAction: PendoConsumer<Any> {
    override fun accept(t: Any) {
        ScreenManager.refreshScreen()
    }
}
