// Stand-in for the analytics services (Amplitude, Pendo) that the app's analytics wrappers
// report to. No analytics server can be had here: identities and events stay in memory.
package standin

import android.util.Log

object AnalyticsService {
    val events = mutableListOf<String>()
    var userId: String? = null
        private set
    var properties: Map<String, String?> = emptyMap()
        private set

    fun identify(userId: String?, properties: Map<String, String?> = emptyMap()) {
        this.userId = userId
        this.properties = properties
    }

    fun track(event: String, properties: Map<String, String?> = emptyMap()) {
        events += event
        Log.d("AnalyticsService", "$event $properties")
    }
}
