// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.socket

import sdk.pendo.io.models.GuideModel

class SocketEventFSM private constructor() {
    /** Guide received from the preview socket. */
    @Volatile
    var activeEvent: GuideModel? = null

    companion object {
        private val instance = SocketEventFSM()

        @JvmStatic
        fun getInstance(): SocketEventFSM = instance
    }
}
