/*
 * Wraps a RoomItemsAdapter so the list shows one header row holding a skip-room button, then the
 * room items, then one footer row holding next, save and duplicate buttons. The constructor flags
 * decide which buttons are visible, the room name fills the skip and duplicate labels, and each
 * button click calls its matching lambda. All setup happens when each header or footer holder is
 * created; the bind methods leave those views as they are.
 */
package com.garberen.android.ui.moveinreport

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R
import com.h6ah4i.android.widget.advrecyclerview.headerfooter.AbstractHeaderFooterWrapperAdapter

class RoomFooterAdapter(
    adapter: RoomItemsAdapter,
    private val firstRunThrough: Boolean,
    private val roomName: String,
    pluralName: String?,
    private val canDuplicate: Boolean,
    private val canSkip: Boolean,
    private val onCompleteRoom: () -> Unit,
    private val onDuplicateRoom: () -> Unit,
    private val onSkipRoom: () -> Unit,
    private val onSaveRoom: () -> Unit)
  : AbstractHeaderFooterWrapperAdapter<RoomFooterAdapter.SkipButtonViewHolder, RoomFooterAdapter.NextButtonViewHolder>()
{
  /**
   * Hands the room items to the wrapper so that they sit between the single header row and the
   * single footer row.
   */
  init {
    setAdapter(adapter)
  }

  override fun getFooterItemCount(): Int {
    return 1
  }

  override fun getHeaderItemCount(): Int {
    return 1
  }

  override fun onBindFooterItemViewHolder(holder: NextButtonViewHolder, footerPosition: Int) {
  }

  override fun onBindHeaderItemViewHolder(holder: SkipButtonViewHolder, headerPosition: Int) {
  }

  override fun onCreateFooterItemViewHolder(parent: ViewGroup, footerPosition: Int): NextButtonViewHolder {
    return NextButtonViewHolder(inflate(parent, R.layout.row_move_in_next_button)).apply {
      itemView.apply {
        findViewById<Button>(R.id.nextRoomButton).apply {
          // On the first pass through the rooms the footer offers next-room, and on later passes
          // it offers save instead, so exactly one of these two buttons is shown.
          visibility = if (firstRunThrough) View.VISIBLE else View.GONE
          setOnClickListener { onCompleteRoom() }
        }
        findViewById<Button>(R.id.saveRoomButton).apply {
          visibility = if (firstRunThrough) View.GONE else View.VISIBLE
          setOnClickListener { onSaveRoom() }
        }
        findViewById<Button>(R.id.duplicateRoomButton).apply {
          visibility = if (canDuplicate) View.VISIBLE else View.GONE
          setOnClickListener { onDuplicateRoom() }
          // The duplicate label is built by inserting the room name into a format string resource.
          text = itemView.context.getString(R.string.row_move_in_duplicate_button_text, roomName)
        }
      }
    }
  }

  override fun onCreateHeaderItemViewHolder(parent: ViewGroup, headerPosition: Int): SkipButtonViewHolder {
    return SkipButtonViewHolder(inflate(parent, R.layout.row_move_in_skip_button)).apply {
      itemView.apply {
        findViewById<Button>(R.id.skipRoomButton).setOnClickListener { onSkipRoom() }
        findViewById<Button>(R.id.skipRoomButton).text =
            context.getString(R.string.row_move_in_skip_button_text, roomName)
        // GONE rather than INVISIBLE, so the button takes no layout space when the room cannot be
        // skipped.
        findViewById<Button>(R.id.skipRoomButton).visibility = if (canSkip) View.VISIBLE else View.GONE
      }
    }
  }

  class SkipButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  class NextButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
