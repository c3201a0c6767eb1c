// Stand-in for html-textview (org.sufficientlysecure:html-textview), which no registry serves:
// a TextView that shows HTML, with clickable links, through Android's own Html parser.
package org.sufficientlysecure.htmltextview

import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

class HtmlTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    @JvmOverloads
    fun setHtml(html: String, imageGetter: Html.ImageGetter? = null) {
        // Null tag handler: html-textview's own list tag handling is absent here.
        text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null).trimEnd()
        movementMethod = LinkMovementMethod.getInstance()
    }
}
