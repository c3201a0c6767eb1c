/*
 * Filter that lets a reactive value through only while no full-screen insert is showing; the value
 * itself is ignored.
 */
package sdk.pendo.io.actions

import io.reactivex.rxjava3.functions.Predicate
import sdk.pendo.io.logging.InsertLogger

internal object FullScreenInsertHiddenPredicate : Predicate<Any> {
    override fun test(value: Any): Boolean {
        val isInsertShowing = VisualGuidesManager.getInstance().isAnyFullScreenInsertShowing
        InsertLogger.d("Is insert showing: $isInsertShowing.")
        return !isInsertShowing
    }
}
