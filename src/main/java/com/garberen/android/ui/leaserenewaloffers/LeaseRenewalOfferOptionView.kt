/*
 * A selectable card that shows one renewal option's rate and description next to a radio button,
 * and the button's checked state drives the card's look. Card clicks go through the overridden
 * setOnClickListener, which toggles the radio button first and then calls any given listener. An
 * option group that attaches its own listener therefore keeps the toggle. The radio button holds
 * the only checked state, and isChecked reads and writes it directly.
 */
package com.garberen.android.ui.leaserenewaloffers

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.garberen.android.util.AppUtils
import com.garberen.pennrosemanagementcontainer.R

@SuppressLint("ViewConstructor")
class LeaseRenewalOfferOptionView(
    context: Context,
    val optionId: String,
    val rate: String,
    val description: String
) :
    CardView(context), OptionGroup.Selectable {

    init {
        // The theme's borderless selectable background becomes the card's foreground ripple only
        // on API 23 and above, and the TypedArray is recycled once its single entry is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val typedArray = context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackgroundBorderless))
            foreground = typedArray.getDrawable(0)
            typedArray.recycle()
        }

        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.view_lease_renewal_offer_option, this)

        findViewById<TextView>(R.id.leaseRenewalOfferOptionViewRate).setText(rate)
        findViewById<TextView>(R.id.leaseRenewalOfferOptionViewDescription).setText(description)

        // Installs the toggling wrapper with no extra listener, so the card toggles its radio
        // button even before a caller sets a listener.
        setOnClickListener(null)

        val colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary)
        // Captured before any selection so that unchecking can restore the rate text's original
        // colors.
        val colorDefault = findViewById<TextView>(R.id.leaseRenewalOfferOptionViewRate).getTextColors()

        val cardElevation = AppUtils.dpToPx(context, 8).toFloat()
        val cardElevationUnselected = AppUtils.dpToPx(context, 2).toFloat()

        setCardElevation(cardElevationUnselected)

        // Fires both for card-click toggles and for programmatic setChecked calls, so the
        // elevation (8dp checked, 2dp unchecked) and the rate color always follow the radio
        // button.
        findViewById<RadioButton>(R.id.leaseRenewalOfferOptionViewRadioButton).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setCardElevation(cardElevation)
                findViewById<TextView>(R.id.leaseRenewalOfferOptionViewRate).setTextColor(colorPrimary)
            } else {
                setCardElevation(cardElevationUnselected)
                findViewById<TextView>(R.id.leaseRenewalOfferOptionViewRate).setTextColor(colorDefault)
            }
        }
    }

    override var isChecked: Boolean
        get() = findViewById<RadioButton>(R.id.leaseRenewalOfferOptionViewRadioButton).isChecked
        set(checked) {
            findViewById<RadioButton>(R.id.leaseRenewalOfferOptionViewRadioButton).setChecked(checked)
        }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        super.setOnClickListener(View.OnClickListener { v ->
            // A click on the card toggles the radio button before the given listener runs
            val radioButton = findViewById<RadioButton>(R.id.leaseRenewalOfferOptionViewRadioButton)
            radioButton.setChecked(!radioButton.isChecked)
            listener?.onClick(v)
        })
    }
}
