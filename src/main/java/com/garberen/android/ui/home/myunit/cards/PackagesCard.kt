/*
 * Builds the packages card: one titled card is added to the container, then one row per package
 * shows the vendor, the received date and an optional description. When the building allows
 * self-serve check-out, each row shows an options button. That button opens a sign-and-submit
 * dialog for that package id, which requires the context to be a HomeScreenActivity.
 */
package com.garberen.android.ui.home.myunit.cards

import android.content.Context
import android.widget.LinearLayout
import androidx.fragment.app.FragmentTransaction
import com.garberen.android.Application
import com.garberen.android.model.PackageItem
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.sharedcomponents.SignAndSubmitDialogFragment
import com.garberen.android.util.AppUtils
import com.garberen.pennrosemanagementcontainer.R

object PackagesCard {

    fun buildPackagesCard(packages: List<PackageItem>, container: LinearLayout, context: Context) {
        val card = MyUnitCard.buildCard(container, R.string.my_unit_card_title_packages,
                empty_text_id = R.string.my_unit_card_empty_text_packages,
                icon = R.drawable.card_background_packages,
                showAddButton = false,
                showEmptyState = packages.isEmpty())
        container.addView(card)
        packages.forEach {
            // The subtitle is the formatted creation date, with the description appended only when
            // it is non-blank, e.g. the date followed by " - Fragile". A null or whitespace-only
            // description leaves just the date.
            var subtitle = AppUtils.formatMyUnitDate(it.createdAt)
            if (!it.description.isNullOrBlank()) {
                subtitle += " - ${it.description}"
            }
            // The self-serve flag is read for each row. The options callback ignores its
            // row-removal argument, so opening the signature dialog never removes the row here.
            val rowCard = MyUnitRowCard.buildRow(card.findViewById(R.id.myUnitCardRowLayout),
                    it.vendor,
                    subtitle,
                    R.drawable.ic_package,
                    R.drawable.ic_signature_pad_icon,
                    showOptions = Application.getInstance().building.isSelfServeCheckOut,
                    onOptionsClick = { _ -> showSignAndSubmit(it.id, context) })
            card.findViewById<LinearLayout>(R.id.myUnitCardRowLayout).addView(rowCard)
        }
    }

    private fun showSignAndSubmit(packageId: String, context: Context) {
        val building = Application.getInstance().building
        val signatureDialogFragment = SignAndSubmitDialogFragment.newInstance(building.selfServeAcknowledgementText, packageId)
        // This cast throws if the card was built with any other kind of context.
        val fragmentManager = (context as HomeScreenActivity).supportFragmentManager
        // The dialog is added on top of the drawer layout and pushed on the back stack, so Back
        // pops it rather than leaving the activity.
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.material_drawer_layout, signatureDialogFragment, "fragment_sign_and_submit")
                .addToBackStack(null)
                .commit()
    }
}
