/*
 * Orders questions by progress, smallest first; compareValues places a null progress before any
 * non-null value.
 */
package com.garberen.android.ui.premoveinchecklist

import com.garberen.android.model.PreMoveInQuestion
import java.util.Comparator

class ItemComparator : Comparator<PreMoveInQuestion> {
    override fun compare(first: PreMoveInQuestion, second: PreMoveInQuestion): Int {
        return compareValues(first.progress, second.progress)
    }
}
