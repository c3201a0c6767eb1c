/*
 * Consumer that sets a fixed preview step as the current step seen, then runs the socket state
 * machine's active event as a preview guide.
 */
package sdk.pendo.io.actions

import io.reactivex.rxjava3.functions.Consumer
import sdk.pendo.io.socket.SocketEventFSM
import sdk.pendo.io.models.StepSeen

internal object PreviewGuideConsumer : Consumer<Boolean> {
    override fun accept(canPreview: Boolean) {
        StepSeenManager.getInstance().currentStepSeen = (
                StepSeen(
                    "PREVIEW_GUIDE_ID",
                    "PREVIEW_GUIDE_STEP_ID",
                    0
                )
        )
        // The step is set first, and the canPreview flag is not read.
        GuidesManager.internalRunGuide(
            SocketEventFSM.getInstance().activeEvent,
            true,
            ActivationManager.ActivationEvents.PREVIEW,
            0,
            null
        )
    }
}
