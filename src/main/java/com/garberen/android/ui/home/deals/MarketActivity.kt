package com.garberen.android.ui.home.deals

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.garberen.android.model.Deal
import com.garberen.android.ui.home.NavigationDrawerActivity
import com.garberen.android.util.dpToPx
import com.garberen.android.util.onGlobalLayoutOnce
import com.garberen.android.util.showSnackbar
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.activity_market.*

/**
 * The "Market" tab. Here we show a recyclerview of all the [Deal]s, with tag
 * buttons to filter by category.
 */
class MarketActivity : NavigationDrawerActivity() {
    // ViewModelProviders keeps the same view model across configuration changes, so data survives
    // rotation.
    private val viewModel by lazy {
        ViewModelProviders.of(this)[DealsViewModel::class.java]
    }

    override fun getTrackingName(): String {
        return "Market"
    }

    override fun getSnackbarParent(): ViewGroup {
        return marketContainer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market)

        // Use a GridLayoutManager. The first item in the list (the composite adapter's header)
        // will span both columns, and the remaining items will use one column.
        val layoutManager = GridLayoutManager(this, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Position 0 is the composite adapter's header and spans both columns. The 2 here
                // must match the grid's span count and the decoration's span count.
                override fun getSpanSize(position: Int) = if (position == 0) 2 else 1
            }
        }

        // The RecyclerView with spacing between items. The spacing is only applied to
        // the deals, not the category buttons (which should have edge-to-edge width).
        val recyclerView = dealsRecycler.apply {
            this.layoutManager = layoutManager
            // Item offsets are in pixels, so 16dp is converted first.
            val itemSpacing = this@MarketActivity.dpToPx(16)
            addItemDecoration(GridSpacingItemDecoration(2, itemSpacing))
        }

        // A composite adapter provides recyclerview adapters for the horizontal recycler view
        // with featured deals, the category buttons, and the vertical list of deals.
        val dealsAdapter = DealsAdapter(::onDealClick)
        val complexAdapter = CompositeDealsAdapter(
            dealsAdapter,
            onDealClick = ::onDealClick,
            onCategorySelected = viewModel::selectCategory
        )
        recyclerView.adapter = complexAdapter

        // Observe the state provided by our view model.
        viewModel.getIsLoading().observe(this) { isLoading ->
            dealsLoadingProgressBar.visibility = when (isLoading) {
                // Both false and null hide the progress bar.
                true -> View.VISIBLE
                else -> View.GONE
            }
        }

        viewModel.getErrorMessage().observe(this) { errorMessage ->
            showSnackbar(marketContainer, errorMessage)
        }

        // The adapter diffs the new list against the old one, so only changed rows are rebound.
        viewModel.getDeals().observe(this) { deals ->
            dealsAdapter.submitList(deals)
        }

        // Featured deals and categories update only the header row.
        viewModel.getFeaturedDeals().observe(this) { deals ->
            complexAdapter.setDeals(deals)
        }

        viewModel.getCategories().observe(this) { categories ->
            complexAdapter.setCategories(categories)
        }

        attachScrollListener(recyclerView)

        appbar.onGlobalLayoutOnce {
            elevation = appBarElevation
        }
    }

    private fun onDealClick(deal: Deal) {
        startActivity(DealActivity.createIntent(this, deal))
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, MarketActivity::class.java)
        }
    }
}
