package com.garberen.android.ui.premoveinchecklist

import com.garberen.android.model.PreMoveQuestion
import java.util.Comparator

class ItemComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((first as PreMoveQuestion).progress, (second as PreMoveQuestion).progress)
    }
}
