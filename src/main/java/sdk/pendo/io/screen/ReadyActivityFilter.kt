package sdk.pendo.io.screen

import sdk.pendo.io.actions.ActivationManager
import io.reactivex.rxjava3.functions.Predicate

// Passes only when the SDK is initialized, the flow is not suspended and an activity is tracked.
internal object ReadyActivityFilter : Predicate<Any> {
    override fun test(t: Any): Boolean {
        // Short-circuits: the suspension and activity checks run only once initialized.
        return ActivationManager.isInited() && !ApplicationFlowManager.getInstance().isSuspended() &&
                ScreenManager.activityReference.get() != null
    }
}
