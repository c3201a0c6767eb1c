/*
 * Dialog for choosing a start and end time in half-hour steps between minHour and maxHour. Each
 * side has three pickers. The hour picker's value is the 24-hour hour (minHour to maxHour, with 24
 * meaning midnight), shown as 12-hour text. The minute picker uses 0 for :00 and 1 for :30, and
 * the AM/PM picker uses 0 for AM and 1 for PM. Listeners keep AM/PM consistent with the hour and
 * forbid :30 on the maximum hour. newInstance supplies the arguments and onCreate checks them;
 * onCreateView builds the pickers, and callers read the choice through the getters.
 */
package com.garberen.android.ui.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.garberen.pennrosemanagementcontainer.R;

import java.util.Locale;

public class TimeRangePickerDialogFragment extends DialogFragment {

    /**
     * Bound in onCreateView. The getters read these, so they only mean something once the view
     * exists.
     */
    private NumberPicker startHourPicker, startMinutePicker, endHourPicker, endMinutePicker;
    private NumberPicker startAmPmPicker, endAmPmPicker;
    /**
     * Copied from the arguments in onCreate; setupPickers makes the hour pickers' min and max
     * equal to minHour and maxHour.
     */
    private int maxHour, minHour, initialStartHour, initialEndHour;
    /**
     * buttonText and positiveClickListener are read in onCreateView, so their setters must run
     * before the view is created. Unlike the negative button, the positive button does not dismiss
     * the dialog here.
     */
    private String buttonText = "Done";
    private View.OnClickListener positiveClickListener = null;

    /**
     * Its signature matches View.OnClickListener, so it serves as a method reference for the
     * negative button.
     */
    private void dismissDialog(View v) {
        this.dismiss();
    }

    /**
     * Puts the four hours into arguments so they survive fragment recreation; onCreate validates
     * them.
     */
    public static TimeRangePickerDialogFragment newInstance(int initialStartHour, int initialEndHour, int minHour, int maxHour) {
        TimeRangePickerDialogFragment fragment = new TimeRangePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("INITIAL_START_HOUR", initialStartHour);
        args.putInt("INITIAL_END_HOUR", initialEndHour);
        args.putInt("MIN_HOUR", minHour);
        args.putInt("MAX_HOUR", maxHour);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupPickers() {
        // Makes one label per hour value, since NumberPicker needs max - min + 1 displayed values.
        // With 0..24, 0 shows 12, 13 shows 01 and 24 shows 12.
        String[] hourStrings = new String[maxHour - minHour + 1];
        for (int i = 0; i < hourStrings.length; i++) {
            int displayTime = minHour + i;
            if (displayTime > 12) {
                displayTime -= 12;
            }
            if (displayTime == 0) {
                displayTime = 12;
            }
            hourStrings[i] = String.format(Locale.US, "%02d", displayTime);
        }
        String[] minuteStrings = new String[]{"00", "30"};
        String[] amPmStrings = new String[]{"AM", "PM"};

        // ------- START PICKERS --------
        startHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Blocking descendant focus keeps the pickers' text fields from taking keyboard input, so
        // values change only by scrolling.
        startMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        startAmPmPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        startHourPicker.setMinValue(minHour);
        startHourPicker.setMaxValue(maxHour);
        startMinutePicker.setMinValue(0);
        startMinutePicker.setMaxValue(1);
        startAmPmPicker.setMinValue(0);
        startAmPmPicker.setMaxValue(1);

        startHourPicker.setDisplayedValues(hourStrings);
        startMinutePicker.setDisplayedValues(minuteStrings);
        startAmPmPicker.setDisplayedValues(amPmStrings);

        startHourPicker.setOnValueChangedListener(createHourChangeListener(startAmPmPicker, startMinutePicker));
        startAmPmPicker.setOnValueChangedListener(createAmPmChangeListener(startHourPicker, startMinutePicker));
        startMinutePicker.setOnValueChangedListener(createMinuteChangeListener(startHourPicker));

        // setValue does not fire the change listener, so AM/PM is set by hand here. The minute
        // picker stays at its minimum, :00.
        startHourPicker.setValue(initialStartHour);
        if (initialStartHour >= 12) {
            startAmPmPicker.setValue(1);
        }

        // ------- END PICKERS --------
        endHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        endMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        endAmPmPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        endHourPicker.setMinValue(minHour);
        endHourPicker.setMaxValue(maxHour);
        endMinutePicker.setMinValue(0);
        endMinutePicker.setMaxValue(1);
        endAmPmPicker.setMinValue(0);
        endAmPmPicker.setMaxValue(1);

        endHourPicker.setDisplayedValues(hourStrings);
        endMinutePicker.setDisplayedValues(minuteStrings);
        endAmPmPicker.setDisplayedValues(amPmStrings);

        endHourPicker.setOnValueChangedListener(createHourChangeListener(endAmPmPicker, endMinutePicker));
        endAmPmPicker.setOnValueChangedListener(createAmPmChangeListener(endHourPicker, endMinutePicker));
        endMinutePicker.setOnValueChangedListener(createMinuteChangeListener(endHourPicker));

        endHourPicker.setValue(initialEndHour);
        if (initialEndHour >= 12) {
            endAmPmPicker.setValue(1);
        }

        // Undoes the PM set just above, since 24 is also >= 12.
        if (initialEndHour == 24) { // 24:00 is midnight, shown as AM
            endAmPmPicker.setValue(0);
        }
    }

    private NumberPicker.OnValueChangeListener createAmPmChangeListener(NumberPicker hourPicker, NumberPicker minutePicker) {
        // changePicker is the AM/PM picker itself, passed on along with its old and new values.
        return (changePicker, oldVal, newVal) -> updateHourFromAmPm(hourPicker, minutePicker, changePicker, oldVal, newVal);
    }

    private NumberPicker.OnValueChangeListener createHourChangeListener(NumberPicker amPmPicker, NumberPicker minutePicker) {
        return (changePicker, oldVal, newVal) -> {
            // Hours from 12 up to (not including) 24 are PM, the rest AM
            if ((newVal >= 12) && (newVal != 24)) {
                amPmPicker.setValue(1);
            } else {
                amPmPicker.setValue(0);
            }

            // Don't allow the half hour past the maximum hour
            int minutes = minutePicker.getValue();
            // This local maxHour is the picker's own maximum, which setupPickers made equal to the
            // field.
            int maxHour = changePicker.getMaxValue();
            if ((minutes == 1) && (maxHour == newVal)) {
                // Rejects the move. For example, with :30 chosen and a max of 24, scrolling from
                // 23 to 24 snaps back to 23 and restores 23's PM.
                changePicker.setValue(oldVal);
                amPmPicker.setValue(((oldVal >= 12) && (oldVal != 24)) ? 1 : 0);
            }
        };
    }

    private NumberPicker.OnValueChangeListener createMinuteChangeListener(NumberPicker hourPicker) {
        return (minutePicker, oldVal, newVal) -> {
            // Don't allow the half hour past the maximum hour
            int hours = hourPicker.getValue();
            // Only :00 is allowed at the maximum hour, so choosing :30 there is undone.
            if (hours == hourPicker.getMaxValue()) {
                minutePicker.setValue(0);
            }
        };
    }

    /**
     * Moves the hour by 12 towards the new AM/PM value (24 going to PM gives 12, 0 going to AM
     * gives 12), then clamps it into minHour..maxHour. For example, 9 with PM gives 21, which
     * becomes 18 if maxHour is 18; 15 with AM gives 3, which rises to 8 if minHour is 8.
     */
    private void updateHourFromAmPm(NumberPicker hourPicker, NumberPicker minutePicker, NumberPicker amPmPicker, int oldVal, int newVal) {
        // Figure out what hour value it is based on the AM/PM and hour:
        int hours = hourPicker.getValue();
        if (newVal == 0) {
            hours = (hours == 0) ? 12 : hours - 12;
        } else {
            hours = (hours == 24) ? 12 : hours + 12;
        }
        if (hours < minHour) {
            hours = minHour;
        }
        if (hours > maxHour) {
            hours = maxHour;
        }
        hourPicker.setValue(hours);

        // Don't allow the half hour past the maximum hour
        if ((hours == hourPicker.getMaxValue()) && (minutePicker.getValue() == 1)) {
            minutePicker.setValue(0);
        }
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        positiveClickListener = listener;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * Returns the 24-hour value, so 24 means midnight at the end of the day.
     */
    public int getEndHour() {
        return endHourPicker.getValue();
    }

    public int getEndMinute() {
        // Maps the picker index to minutes: 0 gives 0 and 1 gives 30.
        return endMinutePicker.getValue() == 0 ? 0 : 30;
    }

    public int getStartHour() {
        return startHourPicker.getValue();
    }

    public int getStartMinute() {
        return startMinutePicker.getValue() == 0 ? 0 : 30;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults apply only when a key is missing. The arguments are expected to come from
        // newInstance.
        initialStartHour = getArguments().getInt("INITIAL_START_HOUR", 13);    // 13:00 e.g. 1:00 PM
        initialEndHour = getArguments().getInt("INITIAL_END_HOUR", 14);        // 14:00 e.g. 2:00 PM

        minHour = getArguments().getInt("MIN_HOUR", 0);                        // 00:00 e.g. 12:00 AM
        maxHour = getArguments().getInt("MAX_HOUR", 24);                       // 24:00 e.g. midnight

        // Throws on out-of-range hours before any view is built. Start may run from minHour up to
        // 23, and end from 1 up to maxHour; start is not compared with end.
        if ((minHour < 0) || (minHour > 23)) {
            throw new IllegalStateException("minHour must be within 0-23, was " + minHour);
        }
        if ((maxHour < 1) || (maxHour > 24)) {
            throw new IllegalStateException("maxHour must be within 1-24, was " + maxHour);
        }
        if ((initialStartHour < minHour) || (initialStartHour > 23)) {
            throw new IllegalStateException("minHour (" + minHour + ") <= initialStartHour (" + initialStartHour + ") <= 23");
        }
        if ((initialEndHour < 1) || (initialEndHour > maxHour)) {
            throw new IllegalStateException("1 < initialEndHour (" + initialEndHour + ") <= maxHour (" + maxHour + ")");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_range_picker_dialog, container, false);

        Button negativeButton = view.findViewById(R.id.negative_button);
        Button positiveButton = view.findViewById(R.id.positive_button);

        negativeButton.setOnClickListener(this::dismissDialog);
        // Uses whatever listener was set by this point; a listener set later never reaches the
        // button.
        positiveButton.setOnClickListener(positiveClickListener);

        // Null or empty text keeps the layout's own label.
        if (!TextUtils.isEmpty(buttonText)) {
            positiveButton.setText(buttonText);
        }

        startHourPicker = view.findViewById(R.id.start_time_hour_picker);
        startMinutePicker = view.findViewById(R.id.start_time_minute_picker);
        startAmPmPicker = view.findViewById(R.id.start_time_am_pm_picker);

        endHourPicker = view.findViewById(R.id.end_time_hour_picker);
        endMinutePicker = view.findViewById(R.id.end_time_minute_picker);
        endAmPmPicker = view.findViewById(R.id.end_time_am_pm_picker);

        // Hour wheels don't wrap, so scrolling past maxHour cannot jump to minHour.
        startHourPicker.setWrapSelectorWheel(false);
        endHourPicker.setWrapSelectorWheel(false);

        setupPickers();

        return view;
    }

    @Override
    public void onResume() {
        // Sizes the dialog window to wrap its content each time the dialog resumes.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        super.onResume();
    }
}
