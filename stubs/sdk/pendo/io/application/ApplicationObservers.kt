// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.application

class ApplicationObservers private constructor() {
    @Volatile
    var currentActivityName: String? = null

    companion object {
        private val instance = ApplicationObservers()

        @JvmStatic
        fun getInstance(): ApplicationObservers = instance
    }
}
