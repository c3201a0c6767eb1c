package kotlinx.coroutines

/**
 * A runnable that does nothing.
 */
internal object NoOpRunnable : Runnable {
    /**
     * Empty body, so running it any number of times changes nothing.
     */
    override fun run() {
    }
}
