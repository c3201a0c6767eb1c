package com.garberen.android.util

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter rows are the differ's list items followed by getExtraItemCount() footer rows.
 */
abstract class DiffListAdapter<T, VH : RecyclerView.ViewHolder>(
    private val diffCallback: DiffUtil.ItemCallback<T>,
    additionalItems: Int = 1
) : RecyclerView.Adapter<VH>() {

    /**
     * Built on first use, after the subclass is constructed, so the callback gets a fully
     * initialised adapter.
     */
    private val differ by lazy { AsyncListDiffer(AdapterUpdateCallback(this), AsyncDifferConfig.Builder(diffCallback).build()) }

    override fun getItemCount() = differ.currentList.size + getExtraItemCount()

    /**
     * Valid only below getCurrentSize(); footer positions are out of range here.
     */
    fun getItem(position: Int) = differ.currentList[position]

    fun getCurrentSize() = differ.currentList.size

    /**
     * Must not be mutated; changes go through submitList.
     */
    fun getCurrentList(): MutableList<T> = differ.currentList

    /**
     * Diffing runs in the background; a null list clears the items.
     */
    fun submitList(list: List<T>?) = differ.submitList(list)

    /**
     * We categorize our lists for the RecyclerView into two categories,
     * the 'items' that belong to our [differ], and its footers.
     *
     * This sets the owner's footer count since the differ doesn't care
     * about them and we only want to adjust the [getItemCount] result.
     */
    internal abstract fun getExtraItemCount(): Int

    /**
     * Diff positions pass through unchanged because footers come after every list item.
     */
    private class AdapterUpdateCallback(private val adapter: RecyclerView.Adapter<*>): ListUpdateCallback {

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            adapter.notifyItemMoved(fromPosition, toPosition)
        }

        override fun onInserted(position: Int, count: Int) {
            adapter.notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            adapter.notifyItemRangeRemoved(position, count)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            adapter.notifyItemRangeChanged(position, count, payload)
        }
    }
}
