/*
 * Shows reservable spaces and rentables from the ReservablesViewModel shared with the host
 * activity, and forwards taps to that activity. The host must implement
 * ReservableSpaceClickListener; onAttach enforces this, and onDetach clears the reference. For
 * residents with status "future", spaces open to pre-move-in reservations are moved to the top
 * before the adapter is updated.
 */
package com.garberen.android.ui.reservations

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garberen.android.Application
import com.garberen.android.model.ReservableSpace
import com.garberen.android.util.BaseFragment
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.fragment_reservables.view.*
import java.util.Collections

class ReservablesFragment : BaseFragment() {
    override val trackingName: String
        get() = title
    private val title = "Reservable Spaces"

    /**
     * listener is read at tap time, so a tap while detached is ignored.
     */
    private val adapter = ReservableSpaceAdapter { space -> listener?.onReservableSpaceClick(space) }
    private var listener: ReservableSpaceClickListener? = null

    interface ReservableSpaceClickListener {
        fun onReservableSpaceClick(reservableSpace: ReservableSpace)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host cannot receive clicks.
        if (context is ReservableSpaceClickListener) {
            listener = context
        } else {
            throw ClassCastException(
                "$context must implement OnReservableSpaceClickListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reservables, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.reservablesRecycler.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val viewModel = ViewModelProviders.of(requireActivity()).get(
            ReservablesViewModel::class.java)
        // A null value is ignored.
        viewModel.getReservables().observe(this, Observer { reservables ->
            if (reservables == null) return@Observer

            val currentUser = Application.getInstance().currentUser
            if (currentUser.residencyStatus == "future") {
                // Sorts the view model's list in place. Collections.sort is stable, so spaces keep
                // their original order within each group.
                Collections.sort(reservables.reservableSpaces, AvailableFirstComparator)
            }
            adapter.updateReservables(reservables.reservableSpaces, reservables.rentables)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    // Spaces that allow reservations before move-in are listed first.
    private object AvailableFirstComparator : Comparator<ReservableSpace> {
        /**
         * The arguments are swapped so that true sorts before false, and null spaces count as
         * false. For example, space1 allowed and space2 not gives compare(false, true) = -1, so
         * space1 comes first.
         */
        override fun compare(space1: ReservableSpace?, space2: ReservableSpace?): Int {
            return java.lang.Boolean.compare(
                space2?.preMoveInReservationsAllowed ?: false,
                space1?.preMoveInReservationsAllowed ?: false)
        }
    }

    companion object Factory {
        fun newInstance(): ReservablesFragment {
            return ReservablesFragment()
        }
    }
}
