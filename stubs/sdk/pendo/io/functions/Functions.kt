// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.functions

fun interface PendoPredicate<T> {
    fun test(value: T): Boolean
}

fun interface PendoConsumer<T> {
    fun accept(value: T)
}
