/*
 * Inflates one row for a unit card, with a title, subtitle, optional icon, optional remote image
 * and an options button, and returns it for the caller to add. The options handler is given a
 * lambda that removes the row from linearLayout. That layout should be the one the row is later
 * added to, such as a card's row container, so that the removal takes effect and MyUnitCard's
 * empty-state listener sees it.
 */
package com.garberen.android.ui.home.myunit.cards

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garberen.android.util.inflate
import com.garberen.android.util.loadImageUrl
import com.garberen.android.util.setVisibility
import com.garberen.pennrosemanagementcontainer.R

object MyUnitRowCard {
    fun buildRow(
        linearLayout: LinearLayout,
        title: String,
        subtitle: String,
        row_icon: Int? = null,
        option_icon: Int? = null,
        image_url: String? = null,
        showOptions: Boolean = true,
        onOptionsClick: ((() -> Unit) -> Unit)? = null
    ): View {
        val row = linearLayout.inflate(R.layout.my_unit_card_row)
        row.findViewById<TextView>(R.id.myUnitCardRowTitle).text = title
        row.findViewById<TextView>(R.id.myUnitCardRowSubtitle).text = subtitle

        // The icon view is hidden unless a row_icon id is passed.
        row.findViewById<ImageView>(R.id.myUnitCardRowIcon).setVisibility(row_icon != null)
        if (row_icon != null)
            row.findViewById<ImageView>(R.id.myUnitCardRowIcon).setImageResource(row_icon)

        // Without option_icon the options button keeps the image from the layout.
        if (option_icon != null)
            row.findViewById<ImageButton>(R.id.myUnitCardRowOptionsButton)
                .setImageResource(option_icon)

        // Null, empty and whitespace-only URLs all hide the image, and no load is attempted for
        // them.
        row.findViewById<ImageView>(R.id.myUnitCardRowImage)
            .setVisibility(!image_url.isNullOrBlank())
        if (!image_url.isNullOrBlank())
            row.findViewById<ImageView>(R.id.myUnitCardRowImage).loadImageUrl(image_url)


        row.findViewById<ImageButton>(R.id.myUnitCardRowOptionsButton).setVisibility(showOptions)
        // The options handler receives a callback that removes this row
        row.findViewById<ImageButton>(R.id.myUnitCardRowOptionsButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // With a null onOptionsClick the button still shows when showOptions is true,
                    // but a click does nothing.
                    onOptionsClick?.invoke {
                        linearLayout.removeView(row)
                    }
                }
            })

        return row
    }
}
