// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.t5

/** Single-value token (Unit-like), emitted by `l_2.b(a.a)`. */
enum class a { a }
