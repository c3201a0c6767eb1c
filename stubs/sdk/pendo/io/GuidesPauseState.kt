// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io

object GuidesPauseState {
    @Volatile
    var paused = false

    fun isPaused(): Boolean = paused
}
