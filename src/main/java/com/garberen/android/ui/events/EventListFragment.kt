/*
 * Shows one event calendar as a list with a featured-event header, loaded through the
 * EventViewModel scoped to the host activity. The calendar id comes from the arguments set by
 * newInstance and is read in onCreate, so it is ready before onActivityCreated starts the load.
 * The RecyclerView gets FeaturedEventAdapter, which is built around EventsAdapter. Event clicks
 * from both go to the host's EventClickCallback, and the adapter's back action calls the
 * activity's onBackPressed.
 */
package com.garberen.android.ui.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garberen.android.util.BaseFragment
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.fragment_event_list.view.*

class EventListFragment : BaseFragment() {

    override val trackingName = "Events List"

    private var listener: EventClickCallback? = null
    // The listener is read when the click happens, so a click after onDetach is dropped rather
    // than failing.
    private val listAdapter = EventsAdapter { event -> listener?.onEventClicked(event) }
    // Built when the fragment is constructed, before any attach, so its lambdas must look up
    // listener and activity each time they run.
    private val adapter: FeaturedEventAdapter =
        FeaturedEventAdapter(listAdapter, {
            activity?.onBackPressed()
        }, { event ->
            listener?.onEventClicked(event)
        })
    private lateinit var eventCalendarId: String

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoping to the activity gives the same EventViewModel instance that EventsActivity uses,
        // so both observe one calendar load.
        val viewModel = ViewModelProviders.of(requireActivity()).get(EventViewModel::class.java)
        viewModel.loadCalendar(eventCalendarId).observe(viewLifecycleOwner, Observer { eventCalendar ->
            eventCalendar ?: return@Observer
            val view = view ?: return@Observer

            val featuredEvent = eventCalendar.featuredEvent
            // hasFeaturedEvent is a nullable Boolean: null and false both pick the upcoming
            // header.
            val featuredHeaderText = if (eventCalendar.hasFeaturedEvent == true) {
                getString(R.string.events_featured_header)
            } else {
                getString(R.string.events_upcoming_header)
            }
            adapter.setFeaturedEvent(featuredEvent, featuredHeaderText)
            listAdapter.submitList(eventCalendar.events)

            // An empty event list shows the empty-state view, and a non-empty one hides it.
            view.eventsListEmpty.visibility = if (eventCalendar.events.isEmpty()) View.VISIBLE else View.GONE
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host without EventClickCallback fails at once, instead of leaving clicks
        // with nowhere to go.
        if (context is EventClickCallback) {
            listener = context
        } else {
            throw ClassCastException("$context must implement OnEventClickListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id throws IllegalStateException here, before eventCalendarId can be read as an
        // uninitialised lateinit.
        eventCalendarId = arguments?.getString("event_calendar_id")
            ?: error("event_calendar_id not passed")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_list, container, false)
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val eventsList = view.eventsListRecycler
        // The adapter is a field, so the same instance and its data are reused when the view is
        // recreated.
        eventsList.adapter = adapter
    }

    companion object {
        fun newInstance(eventCalendarId: String): EventListFragment {
            return EventListFragment().also {
                val args = Bundle()
                args.putString("event_calendar_id", eventCalendarId)
                it.arguments = args
            }
        }
    }
}
