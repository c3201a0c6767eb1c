// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.x2

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import sdk.pendo.io.d3.e_2
import sdk.pendo.io.d3.j_2

/** Runs a task on some thread, after [delayMs]. */
fun interface Scheduler {
    fun schedule(delayMs: Long, task: Runnable)
}

/** Repackaged Rx Observable: a cold source that pushes values to the consumer it is subscribed with. */
class l_2<T> internal constructor(private val source: (e_2<in T>) -> Unit) {

    /** filter */
    fun a(predicate: j_2<in T>): l_2<T> =
        l_2 { down -> source(e_2<T> { if (predicate.test(it)) down.accept(it) }) }

    /** observeOn */
    fun a(scheduler: Scheduler): l_2<T> =
        l_2 { down -> source(e_2<T> { value -> scheduler.schedule(0) { down.accept(value) } }) }

    /** subscribe */
    fun a(observer: e_2<in T>) {
        source(observer)
    }

    /** subscribeOn */
    fun b(scheduler: Scheduler): l_2<T> =
        l_2 { down -> scheduler.schedule(0) { source(down) } }

    /** delay, on the background scheduler */
    fun b(delay: Long, unit: TimeUnit): l_2<T> =
        l_2 { down ->
            source(e_2<T> { value -> sdk.pendo.io.v3.a.a().schedule(unit.toMillis(delay)) { down.accept(value) } })
        }

    /** take(1) */
    fun g(): l_2<T> =
        l_2 { down ->
            val done = AtomicBoolean(false)
            source(e_2<T> { if (done.compareAndSet(false, true)) down.accept(it) })
        }

    companion object {
        /** just */
        @JvmStatic
        fun <T> b(value: T): l_2<T> = l_2 { it.accept(value) }
    }
}

/** Hot source that replays its latest value to new subscribers. */
class BehaviorSubject<T>(initial: T?) {
    @Volatile
    var value: T? = initial
        private set
    private val observers = CopyOnWriteArrayList<e_2<in T>>()

    fun emit(value: T) {
        this.value = value
        observers.forEach { it.accept(value) }
    }

    fun asObservable(): l_2<T> = l_2 { observer ->
        observers.add(observer)
        value?.let { observer.accept(it) }
    }
}
