package com.garberen.android.ui.premoveinchecklist

import com.garberen.android.model.PreMoveInQuestion
import java.util.Comparator

class ItemComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((first as PreMoveInQuestion).progress, (second as PreMoveInQuestion).progress)
    }
}
