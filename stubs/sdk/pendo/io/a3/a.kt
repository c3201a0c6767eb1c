// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.a3

import android.os.Handler
import android.os.Looper
import sdk.pendo.io.x2.Scheduler

/** Repackaged AndroidSchedulers: [a] is the main-thread scheduler. */
object a {
    private val mainThread: Scheduler by lazy {
        val handler = Handler(Looper.getMainLooper())
        Scheduler { delayMs, task -> handler.postDelayed(task, delayMs) }
    }

    fun a(): Scheduler = mainThread
}
