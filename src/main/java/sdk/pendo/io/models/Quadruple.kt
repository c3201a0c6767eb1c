/*
 * Immutable value holding four typed elements, with generated equality and copy.
 */
package sdk.pendo.io.models

data class Quadruple<T1, T2, T3, T4>(
    val first: T1,
    val second: T2,
    val third: T3,
    val fourth: T4
)
