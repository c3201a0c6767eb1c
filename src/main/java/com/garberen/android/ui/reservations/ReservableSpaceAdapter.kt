/*
 * Shows reservable spaces first, then rentables, then one footer row from MindbodyLogoViewHolder
 * when any space has mindbodyClientOnly set. updateReservables swaps in both lists, and every
 * position-based method reads those two lists. getItemViewType picks a type from the position
 * range, onCreateViewHolder maps that type to a holder, and onBindViewHolder binds by holder
 * class. Taps on space rows reach the constructor callback, while rentable rows and the footer
 * have no click handling.
 */
package com.garberen.android.ui.reservations

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.Application
import com.garberen.android.model.Rentable
import com.garberen.android.model.ReservableSpace
import com.garberen.android.ui.sharedcomponents.MindbodyLogoViewHolder
import com.garberen.android.util.inflate
import com.garberen.android.util.loadImageUrl
import com.garberen.pennrosemanagementcontainer.R
import java.text.DecimalFormat

class ReservableSpaceAdapter(
        private val onReservableSpaceClick: (ReservableSpace) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var reservableSpaces: List<ReservableSpace> = listOf()
    private var rentables: List<Rentable> = listOf()

    /**
     * Types follow the combined layout, so with 3 spaces and 2 rentables positions 0–2 give 0, 3–4
     * give 1 and 5 gives 2.
     */
    override fun getItemViewType(position: Int): Int = when {
            position < reservableSpaces.size -> 0
            position < (reservableSpaces.size + rentables.size) -> 1
            else -> 2
        }

    /**
     * The footer adds one row only when at least one space has mindbodyClientOnly, so view type 2
     * is reached only in that case.
     */
    override fun getItemCount() = reservableSpaces.size + rentables.size +
            if (reservableSpaces.any { it.mindbodyClientOnly }) 1 else 0

    /**
     * The logo footer holder has nothing to bind and falls to the empty branch; the throws catch a
     * holder whose type does not match its position range.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when (holder) {
        is ReservableSpaceViewHolder -> {
            if (position < reservableSpaces.size) {
                reservableSpaces[position].let { holder.bindReservableSpace(it, position) }
            } else {
                throw IllegalArgumentException("Position is not within expected bounds")
            }
        }
        is RentableViewHolder -> {
            if (position >= reservableSpaces.size) {
                // Rentables follow the spaces, so with 3 spaces position 4 reads rentables[1].
                val rentableIndex = position - reservableSpaces.size
                rentables[rentableIndex].let { holder.bindRentable(it) }
            } else {
                throw IllegalArgumentException("Position is not within expected bounds")
            }
        }
        else -> {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> ReservableSpaceViewHolder(parent.inflate(R.layout.row_reservable_space))
        1 -> RentableViewHolder(parent.inflate(R.layout.row_rentable))
        2 -> MindbodyLogoViewHolder.create(parent)
        else -> throw IllegalArgumentException("Unknown view type $viewType")
    }


    /**
     * Both lists are replaced by reference and every row is rebound, with no item-level change
     * notifications.
     */
    fun updateReservables(reservableSpaces: List<ReservableSpace>, rentables: List<Rentable>) {
        this.reservableSpaces = reservableSpaces
        this.rentables = rentables
        notifyDataSetChanged()
    }

    inner class ReservableSpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This is updated on every bind so a recycled row's listener reports its current space;
         * before the first bind a tap does nothing.
         */
        private var boundSpace: ReservableSpace? = null

        init {
            // The listener is attached once per holder and reads boundSpace at tap time instead of
            // capturing a space.
            itemView.setOnClickListener { boundSpace?.let(onReservableSpaceClick) }
        }

        fun bindReservableSpace(reservableSpace: ReservableSpace, position: Int) {
            boundSpace = reservableSpace
            val user = Application.getInstance().currentUser
            // Only users whose residencyStatus is "future" get section headers. A header shows on
            // the first row and wherever preMoveInReservationsAllowed differs from the row above,
            // so flags true, true, false put headers on rows 0 and 2.
            if (user.residencyStatus == "future") {
                if (position == 0) {
                    itemView.findViewById<TextView>(R.id.rowTypeOfReservableSpaceTv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.rowTypeOfReservableSpaceTv).text =
                            if (reservableSpace.preMoveInReservationsAllowed) {
                                itemView.context.getString(R.string.label_available_before_move_in_date)
                            } else {
                                itemView.context.getString(R.string.label_available_after_move_in_date)
                            }
                } else {
                    val preMoveIn = reservableSpace.preMoveInReservationsAllowed
                    // The comparison reads the adapter's list at the previous position, which
                    // exists because position is above 0 in this branch.
                    val previousPreMoveIn = reservableSpaces[position - 1].preMoveInReservationsAllowed
                    if (preMoveIn != previousPreMoveIn) {
                        itemView.findViewById<TextView>(R.id.rowTypeOfReservableSpaceTv).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.rowTypeOfReservableSpaceTv).text =
                                if (reservableSpace.preMoveInReservationsAllowed) {
                                    itemView.context.getString(R.string.label_available_before_move_in_date)
                                } else {
                                    itemView.context.getString(R.string.label_available_after_move_in_date)
                                }
                    } else {
                        itemView.findViewById<TextView>(R.id.rowTypeOfReservableSpaceTv).visibility = View.GONE
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.rowReservableSpaceName).text = reservableSpace.name
            itemView.findViewById<ImageView>(R.id.rowReservableSpaceImage).visibility =
                if (reservableSpace.photoUrl != null) View.VISIBLE else View.GONE
            // Clearing the image matters because holders are recycled, and a reused row would
            // otherwise keep the previous space's photo.
            if (reservableSpace.photoUrl != null) {
                itemView.findViewById<ImageView>(R.id.rowReservableSpaceImage).loadImageUrl(reservableSpace.photoUrl)
            } else {
                itemView.findViewById<ImageView>(R.id.rowReservableSpaceImage).setImageResource(0)
            }
            // The description is shown only when it is non-null and has non-whitespace text.
            itemView.findViewById<TextView>(R.id.rowReservableSpaceDescription).visibility =
                if (reservableSpace.description?.isNotBlank() == true) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.rowReservableSpaceDescription).text = reservableSpace.description
            itemView.findViewById<Group>(R.id.rowReservableSpaceMaximumReservationTimeGroup).visibility =
                if (reservableSpace.maxReservationTime != null) View.VISIBLE else View.GONE
            if (reservableSpace.maxReservationTime != null) {
                // The default DecimalFormat uses the locale's pattern, so a value of 2.0 prints as
                // "2" and 1.5 as "1.5".
                val decimalFormat = DecimalFormat().apply {
                    isDecimalSeparatorAlwaysShown = false
                }
                val maxReservationTimeString =
                    decimalFormat.format(reservableSpace.maxReservationTime)
                val text = itemView.context.getString(
                    R.string.formatted_maximum_reservation_time_hours,
                    maxReservationTimeString
                )
                itemView.findViewById<TextView>(R.id.rowReservableSpaceMaximumReservationTime).text = text
            }
            // Spaces that residents cannot book show a phone icon and contact-staff text instead
            // of the chevron. The row still sends taps to the callback.
            if (reservableSpace.disallowResidentReservations) {
                itemView.findViewById<ImageView>(R.id.rowReservableSpaceSelectIcon)
                        .setImageResource(R.drawable.md_phone)
                itemView.findViewById<ImageView>(R.id.rowReservableSpaceSelectIcon).contentDescription =
                    itemView.context.getString(R.string.content_description_reservable_space_call_staff_icon)
                itemView.findViewById<TextView>(R.id.rowReservableSpaceContactStaffText).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.rowReservableSpaceSelectIcon).setImageResource(R.drawable.md_angle_right)
                itemView.findViewById<ImageView>(R.id.rowReservableSpaceSelectIcon).contentDescription =
                    itemView.context.getString(R.string.content_description_reservable_space_select_this_icon)
                itemView.findViewById<TextView>(R.id.rowReservableSpaceContactStaffText).visibility = View.GONE
            }

            // The billable icon appears only when getIsMindbodyPurchaseRequired returns true.
            itemView.findViewById<ImageView>(R.id.rowReservableSpaceViewBillableIcon).visibility =
                if (reservableSpace.getIsMindbodyPurchaseRequired()) View.VISIBLE else View.GONE

            // Both branches set the label and background so a recycled row never keeps the
            // previous space's virtual styling.
            if(reservableSpace.virtual){
                itemView.findViewById<TextView>(R.id.rowReservableSpaceVirtualAppt).visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.rowReservableSpaceContainer).setBackgroundColor(ContextCompat.getColor(itemView.context,
                    R.color.lightBlue))
            }else{
                itemView.findViewById<TextView>(R.id.rowReservableSpaceVirtualAppt).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.rowReservableSpaceContainer).setBackgroundColor(ContextCompat.getColor(itemView.context,
                    R.color.white))
            }
        }
    }

    inner class RentableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Rentable rows only display text. They have no listener and no per-row state.
         */
        fun bindRentable(rentable: Rentable) {
            itemView.findViewById<TextView>(R.id.rowRentableName).text = rentable.name
            itemView.findViewById<TextView>(R.id.rowRentableDescription).text = rentable.description
            itemView.findViewById<TextView>(R.id.rowRentableInstructions).text = rentable.instructions
            val availableText =
                    "%d of %d available for rental.".format(rentable.remaining, rentable.total)
            itemView.findViewById<TextView>(R.id.rowRentableAvailability).text = availableText
        }
    }
}
