// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.d3

/** Repackaged Rx Consumer. */
fun interface e_2<T> {
    fun accept(t: T)
}

/** Repackaged Rx Predicate. */
fun interface j_2<T> {
    fun test(t: T): Boolean
}
