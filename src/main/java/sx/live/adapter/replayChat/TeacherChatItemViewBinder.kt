/*
 * Binds a staff chat message that is either an image or a text line, with a tinted role prefix.
 * The holder keeps the current image URL in the ImageView's tag. Its click listener is created
 * only once per holder and reads that tag on each click, so it always opens whatever item was
 * bound last.
 */
package sx.live.adapter.replayChat

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import sx.common.bean.video.SxChatModel
import sx.common.ext.loadImage
import sx.common.ext.showPhoto
import sx.live.R

import app.base.ext.getViewColor
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.show

class TeacherChatItemViewBinder : ItemViewBinder<SxChatModel, TeacherChatItemViewBinder.Holder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.live_item_chat_teacher_layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, item: SxChatModel) {
        val span: SpannableString
        // An image message shows the picture with only the prefix as text; its content is not
        // displayed.
        if (!item.imageUrl.isNullOrEmpty()) {
            holder.imageView.show()
            holder.imageView.loadImage(item.imageUrl)
            holder.imageView.tag = item.imageUrl
            span = SpannableString("小助手：")
        } else {
            // The tag is cleared so that a recycled holder cannot open the previous item's image.
            holder.imageView.tag = null
            holder.imageView.hide()
            // flag 1 selects the first prefix; any other value falls back to the second prefix.
            if (item.flag == 1) {
                span = SpannableString("班主任：${item.content}")
            } else {
                span = SpannableString("小助手：${item.content}")
            }
        }
        with(holder.textView) {
            // Both prefixes are exactly four characters, the colon included, so the fixed range 0
            // to 4 tints the whole prefix.
            span.setSpan(ForegroundColorSpan(getViewColor(R.color.color_ffda56)), 0, 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = span
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_content)
        val imageView: ImageView = itemView.findViewById(R.id.iv_content)

        init {
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val interval = 500L
                    val clickTime = System.currentTimeMillis()
                    // lastTime is the imported shared value, not a per-holder field. A click is
                    // ignored when it comes under 500 ms after the last accepted one: with
                    // lastTime at 1000 and a click at 1300, the offset is 300 and nothing happens.
                    val offsetTime = clickTime - lastTime
                    if (lastTime == 0L || offsetTime >= interval) {
                        lastTime = clickTime
                        val url = imageView.tag
                        if (url is String && url.isNotEmpty()) {
                            url.showPhoto(v.context)
                        }
                    }
                }
            })
        }
    }
}
