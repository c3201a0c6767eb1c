package sdk.pendo.io.actions

import io.reactivex.rxjava3.functions.Predicate

/**
 * Predicate that passes when the given flag is `false`.
 */
internal object NotBooleanPredicate : Predicate<Boolean> {
    /**
     * @param value Flag to test.
     * @return `true` when [value] is `false`, otherwise `false`.
     */
    override fun test(value: Boolean): Boolean {
        return !value
    }
}
