/*
 * Shows a modal bottom sheet with camera and gallery rows. Tapping a row sends the matching string
 * resource to the host's ImageSourceListener and dismisses the sheet. The listener is taken from
 * the attaching context in onAttach and cleared in onDetach, so a click after detaching reaches no
 * listener. Below API 23 the row icons are tinted in code with the theme's colorPrimary.
 */
package com.garberen.android.ui.sharedcomponents

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garberen.android.util.getThemedColor
import com.garberen.android.util.tintDrawables
import com.garberen.pennrosemanagementcontainer.R

/**
 * A fragment that presents two options - camera or gallery - in a modal bottom sheet
 */
class CameraGalleryPickerBottomSheetDialogFragment : BottomSheetDialogFragment() {

    interface ImageSourceListener {
        /**
         * source is the resource text for the chosen row, so a receiver must compare it against
         * the same two string resources, not against a fixed literal.
         */
        fun onSourcePicked(source: String)
    }

    companion object Factory {
        fun newInstance(): CameraGalleryPickerBottomSheetDialogFragment =
            CameraGalleryPickerBottomSheetDialogFragment()
    }

    private var listener: ImageSourceListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_dialog_fragment_pick_image_source, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host context must implement ImageSourceListener; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        listener = context as ImageSourceListener
    }

    /**
     * When onDetach() is called, make sure to nil out this class's reference to the listener
     */
    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    /**
     * Don't forget to trigger the listener and actually dismiss the dialog!
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.pickImageSourceCamera).setOnClickListener {
            // Because the listener is nullable, a tap that arrives while no listener is attached
            // still dismisses the sheet but reports no choice.
            listener?.onSourcePicked(getString(R.string.pick_image_source_camera))

            dismiss()
        }

        requireView().findViewById<TextView>(R.id.pickImageSourceGallery).setOnClickListener {
            listener?.onSourcePicked(getString(R.string.pick_image_source_gallery))

            dismiss()
        }

        // Before sdk 23, tint the icons programmatically.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val context = requireContext()
            // The colour is resolved from the current theme's attribute rather than a fixed
            // colour, so the tint follows the host theme.
            val primaryColor = context.getThemedColor(R.attr.colorPrimary)

            tintDrawables(requireView().findViewById<TextView>(R.id.pickImageSourceCamera), primaryColor)

            tintDrawables(requireView().findViewById<TextView>(R.id.pickImageSourceGallery), primaryColor)
        }
    }
}
