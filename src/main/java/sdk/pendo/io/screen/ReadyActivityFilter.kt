package sdk.pendo.io.screen

import sdk.pendo.io.actions.ActivationManager
import sdk.pendo.io.functions.PendoPredicate

// Passes only when the SDK is initialized, the flow is not suspended and an activity is tracked.
internal object ReadyActivityFilter : PendoPredicate<Any> {
    override fun test(t: Any): Boolean {
        return ActivationManager.isInited() && !ApplicationFlowManager.getInstance().isSuspended() &&
                ScreenManager.activityReference.get() != null
    }
}
