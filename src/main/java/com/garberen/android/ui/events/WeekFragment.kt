/*
 * Shows the events of one week of an event calendar as a pager page. newInstance stores the
 * calendar id, the week id and first/last flags. onAttach requires the activity to implement
 * EventClickCallback and the parent fragment to implement OnWeekHeaderInteractionListener.
 * onViewCreated wires the recycler and the previous and next chevrons. onActivityCreated observes
 * the calendar from the activity-scoped EventViewModel, finds this week by id and submits its
 * filtered events. Event taps go to the activity, and chevron taps go to the parent fragment.
 */
package com.garberen.android.ui.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.forWeek
import com.garberen.android.util.DebouncedClickListener
import com.garberen.pennrosemanagementcontainer.R

class WeekFragment : Fragment() {
    private lateinit var eventCalendarId: String
    private lateinit var weekId: String
    private var isFirstWeek: Boolean = false
    private var isLastWeek: Boolean = false
    private var eventClickListener: EventClickCallback? = null
    private var headerListener: OnWeekHeaderInteractionListener? = null
    /**
     * The lambda reads eventClickListener at click time, so taps arriving after onDetach has
     * cleared it are dropped.
     */
    private val eventAdapter = EventsAdapter { eventClickListener?.onEventClicked(it) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so every week page and the activity share one EventViewModel
        // instance.
        val eventViewModel =
            ViewModelProviders.of(requireActivity()).get(EventViewModel::class.java)
        eventViewModel.loadCalendar(eventCalendarId).observe(this, Observer { eventCalendar ->
            if (eventCalendar == null) return@Observer
            // An update can arrive when the view is gone, so it is skipped rather than
            // dereferenced.
            val container = view ?: return@Observer
            // Throws if the calendar has no weeks list or no week whose id equals weekId.
            val week = eventCalendar.weeks!!.first { it.id == weekId }
            val weekHeaderText = container.findViewById<TextView>(R.id.weekHeaderText)
            weekHeaderText.text = week.display
            // FIXME: This isn't DRY because we recompute things every time with each week instead
            //  of precomputing
            val weekEvents = eventCalendar.events.forWeek(week)
            eventAdapter.submitList(weekEvents)
            val emptyMessage = container.findViewById<TextView>(R.id.weekEmpty)
            // The empty message is visible only when the filtered list for this week has no
            // events.
            emptyMessage.visibility = if (weekEvents.isEmpty()) View.VISIBLE else View.GONE
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity must implement EventClickCallback. Any other host fails at attach time.
        if (context is EventClickCallback) {
            eventClickListener = context
        } else {
            throw ClassCastException("$context must implement OnEventClickListener")
        }
        // A null parentFragment also throws, so this page must be added as a child of a fragment
        // implementing the interface.
        val parent = parentFragment
        headerListener = if (parent is OnWeekHeaderInteractionListener) {
            parent
        } else {
            throw ClassCastException("Parent fragment must implement OnWeekHeaderInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventCalendarId = arguments?.getString(ARG_EVENT_CALENDAR_ID) ?: throw IllegalStateException(
            "EVENT_CALENDAR_ID not passed"
        )
        weekId = arguments?.getString(ARG_WEEK_ID) ?: throw IllegalStateException(
            "WEEK_ID not passed"
        )
        // getBoolean returns false for a missing key, so these throws fire only when arguments
        // itself is null.
        isFirstWeek = arguments?.getBoolean(ARG_IS_FIRST_WEEK) ?: throw IllegalStateException(
            "IS_FIRST_WEEK not passed"
        )
        isLastWeek = arguments?.getBoolean(ARG_IS_LAST_WEEK) ?: throw IllegalStateException(
            "IS_LAST_WEEK not passed"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_week, container, false)
    }

    override fun onDetach() {
        // Cleared so that late clicks cannot reach a host this fragment has left.
        eventClickListener = null
        headerListener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = view.findViewById<RecyclerView>(R.id.weekEventsRecycler)
        recycler.adapter = eventAdapter
        val previous = view.findViewById<ImageButton>(R.id.weekChevronLeft)
        // INVISIBLE keeps the button's space in the layout while hiding it on the first week.
        previous.visibility = if (isFirstWeek) View.INVISIBLE else View.VISIBLE
        val next = view.findViewById<ImageButton>(R.id.weekChevronRight)
        next.visibility = if (isLastWeek) View.INVISIBLE else View.VISIBLE
        // Handlers are attached only to the chevrons that are shown.
        if (!isFirstWeek) {
            previous.setOnClickListener(object : DebouncedClickListener(500L) {
                override fun onDebouncedClick(v: View) {
                    headerListener?.onPreviousWeekClicked()
                }
            })
        }
        if (!isLastWeek) {
            next.setOnClickListener(object : DebouncedClickListener(500L) {
                override fun onDebouncedClick(v: View) {
                    headerListener?.onNextWeekClicked()
                }
            })
        }
    }

    /**
     * Implemented by the parent fragment to move the pager one week back or forward.
     */
    interface OnWeekHeaderInteractionListener {
        fun onPreviousWeekClicked()
        fun onNextWeekClicked()
    }

    companion object {
        private const val ARG_EVENT_CALENDAR_ID = "EVENT_CALENDAR_ID"
        private const val ARG_WEEK_ID = "WEEK_ID"
        private const val ARG_IS_FIRST_WEEK = "IS_FIRST_WEEK"
        private const val ARG_IS_LAST_WEEK = "IS_LAST_WEEK"

        /**
         * Stores the arguments that onCreate requires. Building the fragment any other way makes
         * onCreate throw.
         */
        fun newInstance(
            eventCalendarId: String, weekId: String, isFirstWeek: Boolean, isLastWeek: Boolean
        ): WeekFragment {
            val args = Bundle()
            args.putString(ARG_EVENT_CALENDAR_ID, eventCalendarId)
            args.putString(ARG_WEEK_ID, weekId)
            args.putBoolean(ARG_IS_FIRST_WEEK, isFirstWeek)
            args.putBoolean(ARG_IS_LAST_WEEK, isLastWeek)
            val fragment = WeekFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
