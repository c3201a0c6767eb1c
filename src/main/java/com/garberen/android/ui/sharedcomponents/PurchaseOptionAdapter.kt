/*
 * Feeds purchase options into a single-line dropdown list. Each option is wrapped in
 * PurchaseOptionItem so the default ArrayAdapter row shows its name through toString, and each
 * row's tag holds the underlying PurchaseOption so callers can read it back.
 */
package com.garberen.android.ui.sharedcomponents

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.garberen.android.model.PurchaseOption

internal class PurchaseOptionAdapter(context: Context, purchaseOptions: List<PurchaseOption>) :
        ArrayAdapter<PurchaseOptionAdapter.PurchaseOptionItem>(context, android.R.layout.simple_dropdown_item_1line) {

    private val items: List<PurchaseOptionItem> = purchaseOptions.map { po -> PurchaseOptionItem(po) }

    override fun getItem(position: Int): PurchaseOptionItem {
        return items[position]
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * super.getView fetches its item through the overridden getItem, so rows are built from items
     * rather than from ArrayAdapter's own empty list.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        view.tag = items[position].purchaseOption
        return view
    }

    class PurchaseOptionItem(val purchaseOption: PurchaseOption) {
        override fun toString(): String {
            return purchaseOption.name
        }
    }

}
