// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.activities

import android.app.Activity
import android.content.Intent
import sdk.pendo.io.actions.ActivationManager

class InsertVisualActivity : Activity() {
    companion object {
        @JvmStatic
        fun createIntent(
            guideId: String,
            activationEvent: ActivationManager.ActivationEvents?,
            isPreview: Boolean
        ): Intent = Intent()
            .putExtra("guideId", guideId)
            .putExtra("activationEvent", activationEvent?.activationEvent)
            .putExtra("isPreview", isPreview)
    }
}
