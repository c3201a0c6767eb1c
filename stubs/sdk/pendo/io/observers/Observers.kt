// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.observers

import sdk.pendo.io.d3.e_2
import sdk.pendo.io.logging.InsertLogger

/** Wraps a consumer so that its failures are logged under [name] instead of thrown. */
object NamedObserver {
    fun <T> wrap(consumer: e_2<T>, name: String): e_2<T> = e_2 {
        try {
            consumer.accept(it)
        } catch (e: Exception) {
            InsertLogger.e(e, e.message, name)
        }
    }
}

object ObserverWrapper {
    fun <T> wrap(consumer: e_2<T>, name: String): e_2<T> = NamedObserver.wrap(consumer, name)
}
