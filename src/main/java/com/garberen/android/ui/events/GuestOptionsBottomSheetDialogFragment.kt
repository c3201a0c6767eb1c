/*
 * Shows a bottom sheet of guest choices, one tappable text row per GuestOption, with optional
 * extra text above them. The extra text travels in the arguments set by newInstance and is applied
 * in onViewCreated. showGuestOptions only works once the view exists: before onCreateView, or
 * after the view is gone, it returns without adding rows. Each call appends rows and does not
 * clear earlier ones, so calling it twice lists options twice.
 */
package com.garberen.android.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garberen.android.model.GuestOption
import com.garberen.android.util.setTextOrHide
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.bottom_sheet_dialog_fragment_guest_options.view.*

class GuestOptionsBottomSheetDialogFragment : BottomSheetDialogFragment() {

    // Null when newInstance was given null or the fragment has no arguments.
    private var additionalText: String? = null

    fun showGuestOptions(guestOptions: List<GuestOption>, onGuestOptionSelected: (GuestOption) -> Unit) {
        val view = view ?: return
        // An empty list adds no rows, which leaves the container empty.
        guestOptions.forEach { option ->
            val optionView = layoutInflater.inflate(R.layout
                .row_guest_option, view.guestOptionsContainer, false) as TextView

            view.guestOptionsContainer.addView(optionView)
            optionView.text = option.display
            // Each row's listener captures its own option. Selecting one does not dismiss the
            // sheet here.
            optionView.setOnClickListener { onGuestOptionSelected(option) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_dialog_fragment_guest_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { additionalText = it.getString("RSVP_GUEST_ADDITIONAL_TEXT") }
        // The text is applied from the field, which is null if the argument was absent.
        view.rsvpGuestAdditionalTv.setTextOrHide(additionalText)
    }

    companion object {
        fun newInstance(additionalText: String?): GuestOptionsBottomSheetDialogFragment {
            val fragment = GuestOptionsBottomSheetDialogFragment()
            val args = Bundle()
            args.putString("RSVP_GUEST_ADDITIONAL_TEXT", additionalText)
            fragment.arguments = args
            return fragment
        }
    }
}
