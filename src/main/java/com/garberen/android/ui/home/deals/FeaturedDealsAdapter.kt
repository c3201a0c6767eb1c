/*
 * Supplies pages to the featured-deals pager, where each page is a freshly inflated cover image
 * for one deal. instantiateItem adds the view to the container and returns it as its own key, so
 * isViewFromObject is an identity check and destroyItem removes that same view. Tapping a page
 * reports its deal through onDealClick.
 */
package com.garberen.android.ui.home.deals

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.garberen.android.model.Deal
import com.garberen.android.util.inflate
import com.garberen.android.util.loadImageUrl
import com.garberen.pennrosemanagementcontainer.R

internal class FeaturedDealsAdapter(
    private val deals: List<Deal>,
    private val onDealClick: (Deal) -> Unit
) : PagerAdapter() {

    override fun getCount() = deals.size

    override fun isViewFromObject(view: View, obj: Any) = view == obj as View

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = container.inflate(R.layout.row_featured_deal)
        val deal = deals[position]
        view.findViewById<ImageView>(R.id.rowFeaturedDealImage).loadImageUrl(deal.coverImageUrl)
        view.setOnClickListener { onDealClick(deal) }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as ViewGroup)
    }
}
