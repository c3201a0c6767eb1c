/*
 * Builds a RecyclerView row holder for a fixed logo row by inflating row_mindbody_logo into the
 * given parent; the holder binds no data, so create is all it needs.
 */
package com.garberen.android.ui.sharedcomponents

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R

class MindbodyLogoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun create(parent: ViewGroup): MindbodyLogoViewHolder {
            val logo = parent.inflate(R.layout.row_mindbody_logo)
            return MindbodyLogoViewHolder(logo)
        }
    }
}
