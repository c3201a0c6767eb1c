/*
 * A labelled date field that opens a material date picker dialog on click or focus and shows the
 * chosen date as formatted text. The dialog is built once in init and reused: its date-set
 * callback writes currentDate, whose setter refreshes the text, and its dismiss listener moves
 * focus onward. The dialog needs the hosting activity's support fragment manager, which is
 * resolved lazily on first show. The selected date survives recreation through a saved-state
 * wrapper.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.graphics.Rect
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garberen.pennrosemanagementcontainer.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.threeten.bp.LocalDate

class DatePickerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Resolved on the first showDialog, not at construction; a context that is not itself an
     * AppCompatActivity, such as a wrapper around one, throws here.
     */
    private val fragmentManagerLazy = lazy {
        val activity = context as? AppCompatActivity
                ?: throw IllegalStateException("Context for this DatePickerView is not an Activity")

        activity.supportFragmentManager
    }
    private val dialog: DatePickerDialog

    /**
     * Null means no date is chosen; every assignment, whether from the dialog, a restore or a long
     * press, rewrites the text, and null shows the unselected placeholder.
     */
    var currentDate: LocalDate? = null
        set(value) {
            field = value

            val datePickerViewDateText: TextView = findViewById(R.id.datePickerViewDateText)
            datePickerViewDateText.text = if (value != null) {
                context.getString(
                        R.string.date_picker_view_formatted_date,
                        value.year, value.monthValue, value.dayOfMonth
                )
            } else {
                context.getString(R.string.date_picker_view_unselected_date)
            }
        }

    private val fragmentManager
        get() = fragmentManagerLazy.value

    init {
        orientation = VERTICAL
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_date_picker, this)

        var mode: DatePickerMode = DatePickerMode.NONE
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DatePickerView)
            val label = typedArray.getString(R.styleable.DatePickerView_datePickerLabel)
            if (typedArray.hasValue(R.styleable.DatePickerView_datePickerMode)) {
                // Attribute value 0 selects PAST_PRESENT; any other value keeps NONE, so no
                // limiter is set.
                mode = when (typedArray.getInt(R.styleable.DatePickerView_datePickerMode, -1)) {
                    0 -> DatePickerMode.PAST_PRESENT
                    else -> mode
                }
            }
            typedArray.recycle()

            val datePickerViewLabel: TextView = findViewById(R.id.datePickerViewLabel)
            datePickerViewLabel.text = label

            // The label is hidden when it is absent or only whitespace, so it takes no space.
            datePickerViewLabel.visibility = if (datePickerViewLabel.text != null && !datePickerViewLabel.text.isBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // The dialog reports a zero-based month while LocalDate is one-based, so a March pick
        // arrives as 2 and becomes month 3.
        dialog = DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            currentDate = LocalDate.of(year, monthOfYear + 1, dayOfMonth)
        })

        if (mode == DatePickerMode.PAST_PRESENT) {
            dialog.setDateRangeLimiter(PastPresentSelectableDays())
        }

        // Because gaining focus opens the dialog, focus that stayed here would bring no new focus
        // gain, so the view could not reopen the dialog on focus.
        dialog.setOnDismissListener {
            // Move focus on to the next view below once the dialog is closed
            val next = focusSearch(View.FOCUS_DOWN)
            next?.requestFocus()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val datePickerViewClickablePart: RelativeLayout = findViewById(R.id.datePickerViewClickablePart)
        datePickerViewClickablePart.setOnClickListener {
            showDialog()
        }
        // A long press clears the date; returning true consumes the event, so no click follows and
        // the dialog stays closed.
        datePickerViewClickablePart.setOnLongClickListener {
            currentDate = null
            true
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // Focus that arrives, for instance from another picker's dismiss handler, opens the
        // dialog.
        if (gainFocus) {
            showDialog()
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only a DatePickerSavedState carries the date; any other state is passed through
        // unchanged.
        if (state is DatePickerSavedState) {
            super.onRestoreInstanceState(state.superState)

            // Going through the setter restores the displayed text as well as the value.
            currentDate = state.selectedDate
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val savedState = DatePickerSavedState(superState)

        savedState.selectedDate = currentDate

        return savedState
    }

    /**
     * Replaces any limiter set in init, including the PAST_PRESENT one.
     */
    fun setDateRangeLimit(minDate: LocalDate, maxDate: LocalDate) {
        dialog.setDateRangeLimiter(DateRangeSelectableDays(minDate, maxDate))
    }

    /**
     * Disabling also disables the clickable part, so it stops receiving click and long-click
     * events, and lets the label and date text show their disabled look.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        val datePickerViewClickablePart: RelativeLayout = findViewById(R.id.datePickerViewClickablePart)
        datePickerViewClickablePart.isEnabled = enabled

        val datePickerViewLabel: TextView = findViewById(R.id.datePickerViewLabel)
        datePickerViewLabel.isEnabled = enabled

        val datePickerViewDateText: TextView = findViewById(R.id.datePickerViewDateText)
        datePickerViewDateText.isEnabled = enabled
    }

    private fun showDialog() {
        dialog.show(fragmentManager, "DatePickerView - DatePickerDialog")
    }
}
