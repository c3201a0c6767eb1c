/*
 * Supplies one WeekFragment per week to a pager and tells each page whether it is first or last,
 * so it can hide a chevron. setWeeks replaces the list and refreshes the pages, treating null as
 * empty.
 */
package com.garberen.android.ui.events

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.garberen.android.model.Week

class WeekAdapter(fragmentManager: FragmentManager, private val eventCalendarId: String) :
    FragmentStatePagerAdapter(fragmentManager) {

    private var weeks: List<Week> = listOf()

    override fun getItem(position: Int): Fragment {
        return WeekFragment.newInstance(
            eventCalendarId,
            weeks[position].id!!,
            position == 0,
            position == weeks.lastIndex
        )
    }

    fun setWeeks(value: List<Week>?) {
        weeks = value.orEmpty()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return weeks.size
    }
}
