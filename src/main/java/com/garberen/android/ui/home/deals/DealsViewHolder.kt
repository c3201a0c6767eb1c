/*
 * Renders the header row of a deals list. It shows a swipeable pager of featured deals with a
 * company caption and a page indicator, and a horizontal strip of category chips that filter the
 * list when tapped. bind feeds both parts. The chip strip is rebuilt only when a new category list
 * differs from the last one, and each chip's view tag holds its Category so selection styling can
 * find it later. A tap goes through CategoryClickListener, which records the choice in the holder,
 * restyles the chips, then reports the choice to onCategorySelected.
 */
package com.garberen.android.ui.home.deals

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chahinem.pageindicator.PageIndicator
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.garberen.android.util.children
import com.garberen.android.util.getThemedColor
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R

internal class DealsViewHolder(
    itemView: View,
    private val onDealClick: (Deal) -> Unit,
    private val onCategorySelected: (Category) -> Unit
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Last list rendered; null until the first bind, so the first renderCategories call always
     * builds the strip.
     */
    private var categories: List<Category>? = null
    /**
     * Kept across rebuilds of the strip, so a chip re-created for the same category comes back
     * selected; starts at the all-category entry.
     */
    private var selectedCategory = Category.allCategory

    /**
     * Resolved once from the item view's theme when the holder is built; the selected and
     * unselected styles swap the primary colour between background and text.
     */
    private val selectedBackgroundColor = itemView.context.getThemedColor(R.attr.colorPrimary)
    private val selectedTextColor = itemView.context.getThemedColor(R.attr.colorOnPrimary)
    private val unselectedBackgroundColor = itemView.context.getThemedColor(R.attr.colorSurface)
    private val unselectedTextColor = itemView.context.getThemedColor(R.attr.colorPrimary)

    fun bind(featuredDeals: List<Deal>, categories: List<Category>) {
        renderFeaturedDeals(featuredDeals)
        renderCategories(categories)
    }

    /**
     * Hides the whole featured area when there are no deals; otherwise it installs a new adapter
     * and page listener over the given list.
     */
    private fun renderFeaturedDeals(deals: List<Deal>) {
        if (deals.isNotEmpty()) {
            itemView.findViewById<FrameLayout>(R.id.dealsHeaderFeaturedContainer).visibility = View.VISIBLE
            val adapter = FeaturedDealsAdapter(deals, onDealClick)
            val onPageChangeListener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    itemView.findViewById<TextView>(R.id.rowFeaturedDealCompany).text = deals[position].company
                }
            }
            // Called directly so the caption shows the first deal's company straight away, without
            // waiting for a page change; deals is non-empty here, so index 0 exists.
            onPageChangeListener.onPageSelected(0)
            itemView.findViewById<ViewPager>(R.id.dealsHeaderFeaturedPager).addOnPageChangeListener(onPageChangeListener)
            itemView.findViewById<ViewPager>(R.id.dealsHeaderFeaturedPager).adapter = adapter
            // A single deal needs no indicator, so it is hidden; with two or more it is shown and
            // bound to the pager.
            if (deals.size == 1) {
                itemView.findViewById<PageIndicator>(R.id.dealsHeaderFeaturedIndicator).visibility = View.GONE
            } else {
                itemView.findViewById<PageIndicator>(R.id.dealsHeaderFeaturedIndicator).visibility = View.VISIBLE
                itemView.findViewById<PageIndicator>(R.id.dealsHeaderFeaturedIndicator)
                    .attachTo(itemView.findViewById<ViewPager>(R.id.dealsHeaderFeaturedPager))
            }
        } else {
            itemView.findViewById<FrameLayout>(R.id.dealsHeaderFeaturedContainer).visibility = View.GONE
        }
    }

    private fun renderCategories(categories: List<Category>) {
        // List equality compares element by element, so a new but equal list also returns early
        // and keeps the current chips and selection.
        if (this.categories == categories) {
            // Categories did not change, no need to do anything
            return
        }
        this.categories = categories
        // Old chips are cleared before the empty check, so an empty list leaves the strip blank
        // while still being remembered.
        itemView.findViewById<LinearLayout>(R.id.categoriesLayout).removeAllViews()
        // Non-empty lists get the all-category entry prepended, so two categories yield three
        // chips.
        if (categories.isEmpty()) {
            return
        }
        (listOf(Category.allCategory) + categories).forEach { category ->
            val categoryView = itemView
                .findViewById<LinearLayout>(R.id.categoriesLayout)
                .inflate(R.layout.row_deals_category)
            // Added to the layout before styling, because updateSelection walks the layout's
            // children and must find this chip there.
            itemView.findViewById<LinearLayout>(R.id.categoriesLayout).addView(categoryView)
            // The tag is what updateSelection compares against the selected category.
            categoryView.tag = category
            categoryView.setOnClickListener(CategoryClickListener(category, this))
            categoryView.findViewById<TextView>(R.id.categoryName).text = category.name
            categoryView.findViewById<ImageView>(R.id.categoryIcon).setImageResource(category.iconName.resolveIconResource())
            // Restyles only the chips added so far: earlier ones are set unselected and this one
            // selected.
            if (selectedCategory == category) {
                updateSelection(category)
            }
        }
        // Sets the first chip's right margin to zero, keeping its other margins, and requests
        // layout so the new margin is applied.
        itemView.findViewById<LinearLayout>(R.id.categoriesLayout).children().firstOrNull()?.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(params.leftMargin, params.topMargin, 0, params.bottomMargin)
            it.requestLayout()
        }
    }

    /**
     * Maps the icon name carried by a category to a drawable; any unlisted name falls back to the
     * market icon.
     */
    private fun String.resolveIconResource(): Int {
        return when (this) {
            "icon-bell" -> R.drawable.ic_bell
            "icon-paw" -> R.drawable.ic_paw
            "icon-pay" -> R.drawable.ic_pay
            "icon-dumbbell" -> R.drawable.ic_dumbbell
            "icon-entertainment" -> R.drawable.ic_entertainment
            "icon-lotus-flower" -> R.drawable.ic_lotus_flower
            "icon-shopping" -> R.drawable.ic_shopping
            "icon-sign-post" -> R.drawable.ic_sign_post
            "icon-dining" -> R.drawable.ic_dining
            else -> R.drawable.ic_market
        }
    }

    /**
     * Resets every chip to the unselected style, then restyles the one whose tag equals selected;
     * if no tag matches, all chips end up unselected.
     */
    private fun updateSelection(selected: Category) {
        itemView.findViewById<LinearLayout>(R.id.categoriesLayout)
            .children().forEach { categoryView ->
                categoryView.applyUnselectedStyle()
                if (categoryView.tag == selected) {
                    categoryView.applySelectedStyle()
                }
            }
    }

    private fun View.applySelectedStyle() {
        setBackgroundColor(selectedBackgroundColor)
        findViewById<TextView>(R.id.categoryName).setTextColor(selectedTextColor)
        findViewById<ImageView>(R.id.categoryIcon).setColorFilter(selectedTextColor, PorterDuff.Mode.SRC_IN)
        findViewById<ImageView>(R.id.categoryIcon).imageTintList = ColorStateList.valueOf(selectedTextColor)
    }

    private fun View.applyUnselectedStyle() {
        setBackgroundColor(unselectedBackgroundColor)
        findViewById<TextView>(R.id.categoryName).setTextColor(unselectedTextColor)
        findViewById<ImageView>(R.id.categoryIcon).setColorFilter(unselectedTextColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Updates the holder's state first, then restyles, then calls back, so the strip already shows
     * the new choice when onCategorySelected runs.
     */
    private class CategoryClickListener(
        private val category: Category,
        private val holder: DealsViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            holder.selectedCategory = category
            holder.updateSelection(category)
            holder.onCategorySelected(category)
        }
    }
}
