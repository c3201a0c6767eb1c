/*
 * Shows one weekly event calendar: an optional featured-event banner, a ViewPager of weeks fed by
 * WeekAdapter, and an empty-state label. newInstance puts the calendar id in the arguments, and
 * onCreate reads it before the lazy weekAdapter can be built with it. The activity-scoped
 * EventViewModel supplies the calendar, observed with the view lifecycle, and each emission
 * refreshes the banner, its click action and the week pages. The host activity must implement
 * EventClickCallback to receive featured-event clicks, and the week header arrows page the
 * ViewPager.
 */
package com.garberen.android.ui.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.garberen.android.util.BaseFragment
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.loadImageUrl
import com.garberen.pennrosemanagementcontainer.R

class WeeklyEventListFragment : BaseFragment(), WeekFragment.OnWeekHeaderInteractionListener {

    private lateinit var eventCalendarId: String
    /**
     * Lazy because eventCalendarId is set only in onCreate; reading it earlier would throw for an
     * uninitialized lateinit.
     */
    private val weekAdapter by lazy { WeekAdapter(childFragmentManager, eventCalendarId) }
    private var listener: EventClickCallback? = null
    /**
     * Reset on each calendar emission and read by the banner's click listener at click time, so
     * clicks open the latest featured event; null makes clicks do nothing.
     */
    private var featuredClickAction: (() -> Unit)? = null

    // == OnWeekHeaderInteractionListener ==

    override fun onNextWeekClicked() {
        view?.let {
            // Moves one page forward with animation; the previous-week handler below mirrors this
            // with minus one.
            val nextPosition = it.findViewById<ViewPager>(R.id.weeklyEventsWeekViewPager).currentItem + 1
            it.findViewById<ViewPager>(R.id.weeklyEventsWeekViewPager).setCurrentItem(nextPosition, true)
        }
    }

    override fun onPreviousWeekClicked() {
        view?.let {
            val nextPosition = it.findViewById<ViewPager>(R.id.weeklyEventsWeekViewPager).currentItem - 1
            it.findViewById<ViewPager>(R.id.weeklyEventsWeekViewPager).setCurrentItem(nextPosition, true)
        }
    }

    // == BaseFragment ==

    override val trackingName: String
        get() = "Events List"

    // == Fragment ==

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so other fragments of that activity share the cached calendar
        // and the reservation overrides.
        val viewModel = ViewModelProviders.of(requireActivity()).get(EventViewModel::class.java)
        viewModel.loadCalendar(eventCalendarId).observe(viewLifecycleOwner, Observer { calendar ->
            calendar ?: return@Observer
            // The view can be gone when an emission arrives; updates are skipped then.
            view?.let {
                if (!calendar.weeklyView) {
                    // A calendar that isn't weekly is treated as misuse, and the app crashes.
                    throw IllegalStateException("EventCalendar is not a weeklyView calendar")
                }

                if (calendar.featuredEvent != null) {
                    // Held in a local so the click lambda below captures this exact event.
                    val featuredEvent = calendar.featuredEvent!!
                    it.findViewById<View>(R.id.featuredEventView).visibility = View.VISIBLE
                    it.findViewById<TextView>(R.id.featuredEventNameText).text = featuredEvent.name
                    it.findViewById<TextView>(R.id.featuredEventTimeLocationText).text = featuredEvent.featuredDisplay
                    it.findViewById<ImageView>(R.id.featuredEventImage).loadImageUrl(featuredEvent.imageUrl)
                    featuredClickAction = {
                        listener?.onEventClicked(featuredEvent)
                    }
                    // true picks the featured header; false or null picks the upcoming header.
                    it.findViewById<TextView>(R.id.eventFeatured).text = if (calendar.hasFeaturedEvent == true) {
                        getString(R.string.events_featured_header)
                    } else {
                        getString(R.string.events_upcoming_header)
                    }
                } else {
                    it.findViewById<View>(R.id.featuredEventView).visibility = View.GONE
                    featuredClickAction = null
                }

                // Week pages are replaced on every emission, including those caused only by
                // reservation changes.
                weekAdapter.setWeeks(calendar.weeks)

                // The empty label depends on the calendar's events, not on its weeks.
                it.findViewById<TextView>(R.id.weeklyEventsListEmpty).visibility = if (calendar.events.isEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity becomes the click receiver; any other host fails at attach time.
        if (context is EventClickCallback) {
            listener = context
        } else {
            throw ClassCastException("$context must implement OnEventClickListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fails fast when the fragment was not created through newInstance.
        eventCalendarId = arguments?.getString("event_calendar_id") ?: throw IllegalStateException("event_calendar_id not passed")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_weekly_event_list, container, false)
    }

    override fun onDetach() {
        // Cleared so pending featured clicks, which call listener?., reach no detached activity.
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Taps within 500 ms of each other count once.
        view.findViewById<View>(R.id.featuredEventView).setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                featuredClickAction?.invoke()
            }
        })

        view.findViewById<ViewPager>(R.id.weeklyEventsWeekViewPager).adapter = weekAdapter
        // The banner's up button acts like the system back button.
        view.findViewById<ImageButton>(R.id.featuredEventUpButton).setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                activity?.onBackPressed()
            }
        })
    }

    companion object {
        /**
         * Stores the id under the same key that onCreate reads.
         */
        fun newInstance(eventCalendarId: String): WeeklyEventListFragment {
            return WeeklyEventListFragment().apply {
                arguments = Bundle().apply {
                    putString("event_calendar_id", eventCalendarId)
                }
            }
        }
    }
}
