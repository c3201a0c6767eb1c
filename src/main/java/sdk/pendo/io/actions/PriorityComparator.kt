/*
 * Orders items, which must be Quadruple values, by the guide priority in their first element,
 * lowest first.
 */
package sdk.pendo.io.actions

import sdk.pendo.io.models.GuideModel
import sdk.pendo.io.models.Quadruple

class PriorityComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        val firstPriority = (o as Quadruple<GuideModel, *, *, *>).first.priority
        val secondPriority = (o1 as Quadruple<GuideModel, *, *, *>).first.priority

        return compareValues(firstPriority, secondPriority)
    }
}
