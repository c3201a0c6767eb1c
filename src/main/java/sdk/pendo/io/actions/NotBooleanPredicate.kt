package sdk.pendo.io.actions

import sdk.pendo.io.functions.PendoPredicate

/**
 * Predicate that passes when the given flag is `false`.
 */
internal object NotBooleanPredicate : PendoPredicate<Boolean> {
    /**
     * @param value Flag to test.
     * @return `true` when [value] is `false`, otherwise `false`.
     */
    override fun test(value: Boolean): Boolean {
        return !value
    }
}
