/*
 * Renders an HTML string as styled text, loading images through ImageGetter and custom tags
 * through TagHandler, with clickable links.
 */
package sx.common.view

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.wechat.ImageGetter
import app.wechat.TagHandler

class RichTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {
    /**
     * Zero means unset. These are forwarded only when positive and only when content is assigned,
     * so set them first.
     */
    var imageWidth = 0
    var maxImageWidth = 0
    private val imageGetter = ImageGetter(this)
    private val tagHandler = TagHandler()
    // Properties
    var content: String? = null
        set(value) {
            field = value
            imageWidth.apply {
                if (this > 0) {
                    imageGetter.setWidth(this)
                }
            }
            maxImageWidth.apply {
                if (this > 0) {
                    imageGetter.setMaxWidth(this)
                }
            }
            // Lets link spans respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            // On API 24 and above the flags overload is used in legacy mode; null content renders
            // as empty text.
            text = if (Build.VERSION.SDK_INT >= 24)
                Html.fromHtml(value ?: "", Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler)
            else
                Html.fromHtml(value ?: "", imageGetter, tagHandler)
        }
}
