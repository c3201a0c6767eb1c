/*
 * Shows a bottom sheet that offers camera or gallery as the image source and hands the choice back
 * through two callbacks. The host calls setCallbacks, and each tap runs the matching callback, if
 * one is set, and then dismisses the sheet. Cancelling the sheet instead finishes the hosting
 * activity, so backing out ends the whole screen and not just the sheet.
 */
package com.garberen.android.ui.sharedcomponents

import android.content.DialogInterface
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

class PickImageSourceBottomSheetDialogFragment : BottomSheetDialogFragment() {

    // Setup

    private var cameraCallback: (() -> Unit)? = null
    private var galleryCallback: (() -> Unit)? = null

    /**
     * The callbacks live in plain fields, not in the arguments bundle. A fragment recreated by the
     * system therefore has none, and taps only dismiss until this is called again.
     */
    fun setCallbacks(onCameraSelected: () -> Unit, onGallerySelected: () -> Unit) {
        cameraCallback = onCameraSelected
        galleryCallback = onGallerySelected
    }

    // Lifecycle

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // onCancel runs only when the user cancels, for example with back or an outside tap. The
        // dismiss() calls in the click handlers do not reach it, so picking a source leaves the
        // activity running.
        activity?.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_dialog_fragment_pick_image_source, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val camera = requireView().findViewById<TextView>(R.id.pickImageSourceCamera)
        camera.setOnClickListener {
            cameraCallback?.invoke()
            // The callback runs first, while the sheet is still attached.
            dismiss()
        }

        val gallery = requireView().findViewById<TextView>(R.id.pickImageSourceGallery)
        gallery.setOnClickListener {
            galleryCallback?.invoke()
            dismiss()
        }

        // Below API 23 the compound drawables are tinted here with the theme's primary color
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The color is resolved once from the theme and applied to both options.
            val tintColor = requireContext().getThemedColor(R.attr.colorPrimary)
            tintDrawables(requireView().findViewById<TextView>(R.id.pickImageSourceCamera), color = tintColor)
            tintDrawables(requireView().findViewById<TextView>(R.id.pickImageSourceGallery), color = tintColor)
        }

    }

    // Factories

    companion object {
        fun newInstance(): PickImageSourceBottomSheetDialogFragment {
            return PickImageSourceBottomSheetDialogFragment()
        }
    }
}
