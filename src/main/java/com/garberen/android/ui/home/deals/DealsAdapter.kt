/*
 * Turns a list of deals into rows through ListAdapter, which compares each submitted list with the
 * previous one using DIFF_CALLBACK and creates DealViewHolder rows that pass clicks to
 * onDealClick.
 */
package com.garberen.android.ui.home.deals

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.garberen.android.model.Deal
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R

class DealsAdapter(
    private val onDealClick: (Deal) -> Unit
): ListAdapter<Deal, DealViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: DealViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder {
        return DealViewHolder(parent.inflate(R.layout.row_deal), onDealClick)
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Deal>() {
            // Deals with the same id are the same item.
            override fun areItemsTheSame(oldItem: Deal, newItem: Deal): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Deal, newItem: Deal): Boolean {
                // Uses Deal's equals, so an item whose id matches but whose contents differ is
                // rebound in place, not removed and reinserted.
                return oldItem == newItem
            }
        }
    }
}
