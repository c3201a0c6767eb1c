package com.garberen.android.ui.moveinreport

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.ui.views.FullHeightGridView
import com.garberen.android.util.inflate
import com.garberen.pennrosemanagementcontainer.R
import java.io.File

class RoomItemsAdapter(
    val roomItemStates: List<RoomItemState>,
    val onAddPhotoClick: (String) -> Unit,
    val onRemovePhoto: (String, String) -> Unit)
  : RecyclerView.Adapter<RoomItemsAdapter.RoomItemViewHolder>()
{
  /**
   * True while onBindViewHolder sets the switch. This keeps a programmatic change from focusing
   * the text field and showing the keyboard.
   */
  private var binding = false

  override fun getItemCount() = roomItemStates.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomItemViewHolder {
    return RoomItemViewHolder(inflate(parent, R.layout.row_move_in_report_item)).apply {
      /*
       * Add a TextWatcher that keeps the issue text of the item's state up to date.
       */
      itemView.findViewById<EditText>(R.id.moveInReportItemIssueText).addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        // Listeners are attached once per holder and the holder is reused across rows. They must
        // look up the current row through the tag rather than capture one. The setText calls in
        // onBindViewHolder and at uncheck also fire this.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          val position = itemView.tag as Int
          roomItemStates[position].issueText = s.toString()
        }
      })

      /*
       * When the toggle row is clicked, toggle the switch inside it, which fires the checked-change listener below
       */
      itemView.findViewById<LinearLayout>(R.id.moveInReportItemToggle).setOnClickListener {
        itemView.findViewById<SwitchCompat>(R.id.moveInReportItemSwitch).toggle()
      }

      /*
       * OnCheckChanged event listener for the toggle switch. If the toggle is enabled, hide the item details body,
       * show the no-problems text, and hide the keyboard
       */
      itemView.findViewById<SwitchCompat>(R.id.moveInReportItemSwitch).setOnCheckedChangeListener { _, isChecked ->
        val position = itemView.tag as Int
        val item = roomItemStates[position]
        // Checked means "no problems", so hasIssue is its inverse.
        item.hasIssue = !isChecked

        // Show/hide the no-problems text
        itemView.findViewById<TextView>(R.id.noProblemsText).visibility = if (isChecked) View.VISIBLE else View.INVISIBLE

        // Show/hide the item details body
        itemView.findViewById<LinearLayout>(R.id.moveInReportItemIssueLayout).visibility = if (isChecked) View.GONE else View.VISIBLE

        // Get input method manager to hide/show keyboard
        val imm = itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Marking an item as fine discards any issue text already typed.
        if (isChecked) {
          // Clear the focus and hide the keyboard
          itemView.findViewById<EditText>(R.id.moveInReportItemIssueText).apply {
            clearFocus()
            imm.hideSoftInputFromWindow(windowToken, 0)
            setText("")
          }

          // Clear the issue text in the state object
          item.issueText = ""
        } else if (!binding) {
          // Request focus and show the keyboard
          itemView.findViewById<EditText>(R.id.moveInReportItemIssueText).requestFocus()
          imm.showSoftInput(itemView.findViewById<EditText>(R.id.moveInReportItemIssueText), InputMethodManager.SHOW_IMPLICIT)
        }
      }
    }
  }

  override fun onBindViewHolder(holder: RoomItemViewHolder, index: Int) {
    holder.itemView.run {
      val item = roomItemStates[index]
      // The tag is set before setText and isChecked below, because the listeners they trigger read
      // it to find the item.
      tag = index

      // Set the item name
      findViewById<TextView>(R.id.moveInReportItemName).text = item.name

      // Set the issue text
      findViewById<EditText>(R.id.moveInReportItemIssueText).setText(item.issueText)

      // Set the switch from the item's issue state
      binding = true
      // CompoundButton only notifies when the value changes. The listener therefore runs here only
      // when a recycled view held the opposite state.
      findViewById<SwitchCompat>(R.id.moveInReportItemSwitch).isChecked = !item.hasIssue
      binding = false

      // Grid adapter to provide a data source for the attachment grid and the 'add photo' button
      findViewById<FullHeightGridView>(R.id.moveInReportItemImageGridView).apply {
        // A new grid adapter is built on every bind. Its callback captures this row's item id.
        adapter = AttachmentGridAdapter(item.itemAttachments) { onAddPhotoClick(item.id) }

        setOnItemClickListener { _, _, position, _ ->
          if (position < item.itemAttachments.size) {
            onRemovePhoto(item.id, item.itemAttachments[position].id)
          }
        }
      }
    }
  }

  fun addAttachment(roomItemId: String, attachmentId: String, file: File) {
    // An unknown roomItemId does nothing. With duplicate ids, only the first match is updated.
    roomItemStates.firstOrNull { it.id == roomItemId }?.apply {
      // The list is replaced, not mutated. Earlier grid adapters keep the old list until the
      // rebind triggered below.
      itemAttachments += AttachmentGridAdapter.Attachment(attachmentId, file)
      notifyItemChanged(roomItemStates.indexOf(this))
    }
  }

  fun removeAttachment(roomItemId: String, attachmentId: String) {
    roomItemStates.firstOrNull { it.id == roomItemId }?.apply {
      // Removes every attachment with that id, and does nothing when none match.
      itemAttachments = itemAttachments.filter { it.id != attachmentId }
      notifyItemChanged(roomItemStates.indexOf(this))
    }
  }

  class RoomItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  data class RoomItemState(
      val id: String,
      val name: String,
      var itemAttachments: List<AttachmentGridAdapter.Attachment>,
      var issueText: String?,
      var hasIssue: Boolean)
}
