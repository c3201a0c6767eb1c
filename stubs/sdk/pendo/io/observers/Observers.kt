// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.observers

import io.reactivex.rxjava3.functions.Consumer
import sdk.pendo.io.logging.InsertLogger

/** Wraps a consumer so that its failures are logged under [name] instead of thrown. */
object NamedObserver {
    fun <T : Any> wrap(consumer: Consumer<T>, name: String): Consumer<T> = Consumer {
        try {
            consumer.accept(it)
        } catch (e: Exception) {
            InsertLogger.e(e, e.message, name)
        }
    }
}

object ObserverWrapper {
    fun <T : Any> wrap(consumer: Consumer<T>, name: String): Consumer<T> = NamedObserver.wrap(consumer, name)
}
