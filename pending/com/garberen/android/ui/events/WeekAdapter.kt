package com.garberen.android.ui.events

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.p
import com.garberen.android.model.Week

class WeekAdapter(fragmentManager: FragmentManager, private val eventCalendarId: String) :
    p(fragmentManager) {

    private var weeks: List<Week> = listOf()

    override fun a(position: Int): Fragment {
        return WeekFragment.newInstance(
            eventCalendarId,
            weeks[position].id,
            position == 0,
            position == weeks.lastIndex
        )
    }

    fun setWeeks(value: List<Week>) {
        weeks = value
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return weeks.size
    }
}
