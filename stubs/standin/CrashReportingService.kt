// Stand-in for the crash-reporting service that util/CrashReporting.kt reports to.
// No such server can be had here: reports stay in memory and go to the log.
package standin

import android.util.Log

object CrashReportingService {
    class Report(val level: String, val message: String, val extra: String?)

    val reports = mutableListOf<Report>()
    var userId: String? = null

    fun capture(level: String, message: String, extra: String? = null) {
        reports += Report(level, message, extra)
        Log.println(if (level == "error") Log.ERROR else Log.WARN, "CrashReporting", message)
    }

    fun flush() {
        reports.clear()
    }
}
