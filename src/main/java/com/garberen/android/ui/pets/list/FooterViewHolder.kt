/*
 * Holds an inflated footer row so the footer adapter can reuse it.
 */
package com.garberen.android.ui.pets.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
