package com.garberen.android.ui.home.deals

import android.view.ViewGroup
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.garberen.android.util.FooterAdapter
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R

/**
 * We create a composite Adapter for the recyclerview in the Market tab.
 * We use the provided DealsAdapter to display the vertical list of
 * deals (a grid), and we create a header adapter for the horizontal
 * recycler view with featured deals and category buttons.
 */
internal class CompositeDealsAdapter(
    dealsAdapter: DealsAdapter,
    private val onDealClick: (Deal) -> Unit,
    private val onCategorySelected: (Category) -> Unit
): FooterAdapter<DealsViewHolder>() {
    private var deals = emptyList<Deal>()
    private var categories = emptyList<Category>()

    init {
        setAdapter(dealsAdapter)
    }

    override fun onBindHeaderItemViewHolder(holder: DealsViewHolder, position: Int, payloads: MutableList<Any>) {
        // The header gets both lists together, so a change to either one rebinds the whole header.
        holder.bind(deals, categories)
    }

    override fun getHeaderItemCount() = 1

    override fun onCreateHeaderItemViewHolder(parent: ViewGroup, viewType: Int): DealsViewHolder {
        return DealsViewHolder(parent.inflate(R.layout.row_deals_header), onDealClick, onCategorySelected)
    }

    fun setCategories(categories: List<Category>?) {
        // Null lists are ignored so the header keeps its last data. Equal lists, compared by
        // contents, skip the rebind.
        if (this.categories != categories && categories != null) {
            this.categories = categories
            // The single header row sits at position 0, which is what the span lookup and spacing
            // decoration in the Market screen assume.
            notifyItemChanged(0)
        }
    }

    fun setDeals(deals: List<Deal>?) {
        if (this.deals != deals && deals != null) {
            this.deals = deals
            notifyItemChanged(0)
        }
    }
}
