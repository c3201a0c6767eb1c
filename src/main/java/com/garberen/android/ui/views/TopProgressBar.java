/*
 * Adds an indeterminate horizontal progress bar to an Activity's decor view over the content,
 * hidden until show is called. A global layout listener repositions it on every layout pass. It
 * sits below the content top plus topOffsetDp, or flush with the content's bottom when gravity is
 * BOTTOM, and is tinted with the theme's colorPrimary. setGravity and setTopOffsetDp are read
 * inside that listener, so changes take effect on the next layout.
 */
package com.garberen.android.ui.views;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.garberen.android.util.ViewExtensionsKt;

import com.garberen.pennrosemanagementcontainer.R;

@Deprecated
public class TopProgressBar {

    private final ProgressBar progressBar;
    private int topOffsetDp = 24;
    private int gravity = Gravity.TOP;

    public TopProgressBar(final Activity activity) {
        // Full width and 20 px high, before the sixfold vertical scale applied on layout.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                20);

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setLayoutParams(layoutParams);

        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Added to the decor view, not the content, so it floats above the Activity's own layout.
        decorView.addView(progressBar);

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            final View contentView;

            {
                // Resolved once, when the listener is created.
                contentView = decorView.findViewById(android.R.id.content);
            }

            @Override
            public void onGlobalLayout() {
                int offset = contentView.getTop();
                Resources res = activity.getResources();
                float topOffsetPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topOffsetDp, res.getDisplayMetrics());

                int colorPrimary = ViewExtensionsKt.getThemedColor(activity, R.attr.colorPrimary);

                // For example, with a content top of 63 px and 24 dp at density 2 (48 px), y =
                // 111. With BOTTOM, y is the content bottom minus the bar's height.
                progressBar.setY(gravity == Gravity.BOTTOM ? contentView.getBottom() - progressBar.getHeight() : offset + topOffsetPx);
                // Stretches the bar's drawing six times vertically around its centre without
                // changing its layout height.
                progressBar.setScaleY(6.0f);
                progressBar.getIndeterminateDrawable().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
            }
        });

        progressBar.setVisibility(View.GONE);
    }

    public void hide() {
        progressBar.setVisibility(View.GONE);
    }

    /** Gravity.TOP (under the action bar) or Gravity.BOTTOM (at the content's bottom). */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTopOffsetDp(int offsetDp) {
        this.topOffsetDp = offsetDp;
    }

    public void show() {
        progressBar.setVisibility(View.VISIBLE);
    }

}
