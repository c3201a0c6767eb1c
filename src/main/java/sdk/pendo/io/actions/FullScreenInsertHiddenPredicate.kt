package sdk.pendo.io.actions

import sdk.pendo.io.functions.PendoPredicate
import sdk.pendo.io.logging.InsertLogger

internal object FullScreenInsertHiddenPredicate : PendoPredicate<Any> {
    override fun test(value: Any): Boolean {
        val isInsertShowing = VisualGuidesManager.getInstance().isAnyFullScreenInsertShowing
        InsertLogger.d("Is insert showing: $isInsertShowing.")
        return !isInsertShowing
    }
}
