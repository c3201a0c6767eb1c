// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.logging

import android.util.Log

object InsertLogger {
    private const val TAG = "Pendo"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }

    fun e(throwable: Throwable, message: String?, content: String?) {
        Log.e(TAG, "$message $content", throwable)
    }
}
