/*
 * Consumer that ignores the emitted value and, when called, starts a visual tooltip for its stored
 * guide, activation event and target view.
 */
package sdk.pendo.io.actions

import android.view.View
import java.lang.ref.WeakReference

import io.reactivex.rxjava3.functions.Consumer
import sdk.pendo.io.logging.InsertLogger
import sdk.pendo.io.models.GuideModel

internal class DelayedTooltipStarter(
    private val guideModel: GuideModel,
    private val activatedBy: ActivationManager.ActivationEvents,
    private val targetView: WeakReference<View>
) : Consumer<Any> {
    override fun accept(value: Any) {
        InsertLogger.d("Running delayed insert.")
        // The view is passed on still weakly held.
        GuidesManager.startVisualTooltip(
            guideModel,
            activatedBy,
            targetView
        )
    }
}
