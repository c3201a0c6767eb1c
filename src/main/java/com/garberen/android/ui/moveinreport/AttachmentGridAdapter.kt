package com.garberen.android.ui.moveinreport

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.garberen.android.util.inflate
import com.garberen.android.util.loadImageUrl
import com.garberen.pennrosemanagementcontainer.R
import java.io.File

/**
 * Adapter that shows existing image attachments (by URL) as well as images that have been attached in the current
 * session (by local file).
 */
class AttachmentGridAdapter(
    private val itemAttachments: List<Attachment>,
    /** Called when the user selects the "add photo" item */
    val onAddPhoto: () -> Unit)
  : BaseAdapter()
{
  // We always tack on an extra blank cell in the grid for the "add photo" button
  override fun getCount() = itemAttachments.size + 1

  /**
   * Real cells return the attachment id. The trailing add-photo cell returns an empty string.
   */
  override fun getItem(position: Int): Any = if (position < itemAttachments.size) itemAttachments[position].id else ""

  /**
   * Every position reports id 0, so item ids cannot tell cells apart.
   */
  override fun getItemId(position: Int) = 0L

  /**
   * Position equal to itemAttachments.size is the extra add-photo cell. It is inflated fresh each
   * time and never taken from cv.
   */
  override fun getView(position: Int, cv: View?, parent: ViewGroup): View {
    // If it is the "add photo" view (i.e. blank space)
    return if (position == itemAttachments.size) {
      // Inflate it then return it
      inflate(parent, R.layout.move_in_report_add_photo).apply {
        setOnClickListener { onAddPhoto() }
      }
    } else {
      // Find the image view, maybe the cell is already composed and we can reuse it
      val imageView = cv as? ImageView ?:
          inflate(parent, R.layout.move_in_report_attachment_image).findViewById<ImageView>(R.id.moveInReportAttachmentImage)
      itemAttachments[position].also {
        // A url takes precedence over a file when both are set.
        if (it.url != null) {
          imageView.loadImageUrl(it.url)
        } else if (it.file != null) {
          imageView.loadImageUrl(it.file.absolutePath)
        }
      }
      return imageView
    }
  }

  data class Attachment(
      val id: String,
      val url: String?,
      val file: File?)
  {
    /**
     * Each secondary constructor sets exactly one of url and file.
     */
    constructor(id: String, url: String) : this(id, url, null)
    constructor(id: String, file: File) : this(id, null, file)
  }
}
