package sdk.pendo.io.actions

import sdk.pendo.io.functions.PendoConsumer
import sdk.pendo.io.socket.SocketEventFSM
import sdk.pendo.io.models.StepSeen

internal object PreviewGuideConsumer : PendoConsumer<Boolean> {
    override fun accept(canPreview: Boolean) {
        StepSeenManager.getInstance().currentStepSeen = (
                StepSeen(
                    "PREVIEW_GUIDE_ID",
                    "PREVIEW_GUIDE_STEP_ID",
                    0
                )
        )
        GuidesManager.internalRunGuide(
            SocketEventFSM.getInstance().activeEvent,
            true,
            ActivationManager.ActivationEvents.PREVIEW,
            0,
            null
        )
    }
}
