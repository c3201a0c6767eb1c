// Stand-in for com.trafi:ratingseekbar (not served): a seek bar of ratings, 0 to 10, with the
// listener members that the survey's range question calls.
package com.trafi.ratingseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class RatingSeekBar extends SeekBar {
    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress, boolean fromUser);

        void onStartTrackingTouch(RatingSeekBar seekBar);

        void onStopTrackingTouch(RatingSeekBar seekBar);
    }

    public RatingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(10);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(RatingSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(RatingSeekBar.this);
            }
        });
    }
}
