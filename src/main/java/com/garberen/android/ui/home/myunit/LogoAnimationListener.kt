/*
 * Drives three overlapping phases from a single animator timeline measured in milliseconds.
 * Elapsed time is duration times the animated fraction. The management logo fades over the first
 * 100 ms, and the swipe-refresh content slides up throughout. Starting at 240 ms, the property
 * logo's image matrix interpolates over the next 160 ms.
 */
package com.garberen.android.ui.home.myunit

import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.Rect
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.animation.MatrixEvaluator
import com.garberen.pennrosemanagementcontainer.R

// Fades the management logo, slides the content up and moves the property logo into place.
class LogoAnimationListener(
    private val animator: ValueAnimator,
    private val rectEvaluator: RectEvaluator,
    private val startBounds: Rect,
    private val endBounds: Rect,
    private val logoMatrixEvaluator: MatrixEvaluator,
    private val startMatrix: Matrix,
    private val endMatrix: Matrix,
    private val logoBounds: Rect,
    private val activity: HomeScreenActivity
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Expects a Float fraction. For example, a 400 ms duration at 0.75 gives an animTime of
        // 300.
        val progress = animation.animatedValue as Float
        val animTime = animator.duration * progress

        val showHeaderAtTime = 100F
        // Alpha falls linearly from 1 to 0; at an animTime of 50 it is (100 - 50) / 100 = 0.5.
        if (animTime <= showHeaderAtTime) {
            activity.findViewById<ImageView>(R.id.homeAnimPropertyManagementLogo).alpha =
                (showHeaderAtTime - animTime) / showHeaderAtTime
        }

        // At progress 0 the content sits a full view height below its place; at 0.75 the offset is
        // a quarter of the height.
        val translateDownProgress = 1 - progress
        activity.findViewById<SwipeRefreshLayout>(R.id.homeSwipeRefreshLayout).translationY =
            (translateDownProgress *
                    activity.findViewById<SwipeRefreshLayout>(R.id.homeSwipeRefreshLayout).height)

        val waitTime = 240F
        if (animTime >= waitTime) {
            val animateTime = animTime - waitTime
            // With an animTime of 300, the logo progress is (300 - 240) / 160 = 0.375, and it
            // reaches 1 at 400 ms.
            val animateProgress = animateTime / 160

            rectEvaluator.evaluate(animateProgress, startBounds, endBounds)
            val matrix = logoMatrixEvaluator.evaluate(animateProgress, startMatrix, endMatrix)

            // The edges are assigned directly from logoBounds, which moves the view without a
            // layout pass.
            val logo = activity.findViewById<ImageView>(R.id.homeAnimPropertyLogo)
            logo.left = logoBounds.left
            logo.top = logoBounds.top
            logo.right = logoBounds.right
            logo.bottom = logoBounds.bottom
            logo.imageMatrix = matrix
        }
    }
}
