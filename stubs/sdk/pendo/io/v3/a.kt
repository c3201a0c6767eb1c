// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.v3

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import sdk.pendo.io.x2.Scheduler

/** Repackaged Schedulers: [a] is a background-thread scheduler. */
object a {
    private val background: Scheduler by lazy {
        val executor = Executors.newSingleThreadScheduledExecutor()
        Scheduler { delayMs, task -> executor.schedule(task, delayMs, TimeUnit.MILLISECONDS) }
    }

    fun a(): Scheduler = background
}
