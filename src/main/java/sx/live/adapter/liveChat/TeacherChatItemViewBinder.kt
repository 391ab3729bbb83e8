/*
 * Binds a staff message to a row holding a text and an image. Text messages show a coloured label
 * followed by the content. Image messages show only the label and the picture, whose address goes
 * to showPhoto on a tap. The address travels in the image view's tag, because the click listener
 * is set only once per holder.
 */
package sx.live.adapter.liveChat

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

import sx.chat.ChatModel
import sx.common.ext.loadImage
import sx.common.ext.showPhoto
import sx.live.R

import app.base.ext.getViewColor
import app.base.ext.hide
import app.base.ext.setNoDoubleClick
import app.base.ext.show

/** A teacher's (fromType 1) or assistant's line in the live room, or an image (as the replay's). */
class TeacherChatItemViewBinder : ItemViewBinder<ChatModel, TeacherChatItemViewBinder.Holder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.live_item_chat_teacher_layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, item: ChatModel) {
        // The label is "班主任：" only for text from fromType 1; any image, or any other fromType,
        // gets "小助手：".
        val label = if (item.imageUrl.isNullOrEmpty() && item.fromType == 1) "班主任：" else "小助手："
        holder.imageView.tag = item.imageUrl
        if (item.imageUrl.isNullOrEmpty()) holder.imageView.hide() else holder.imageView.show()
        holder.imageView.loadImage(item.imageUrl)
        val span = SpannableString(if (item.imageUrl.isNullOrEmpty()) label + item.content else label)
        // Both labels are four characters long, so indices 0 to 4 colour exactly the label.
        span.setSpan(ForegroundColorSpan(holder.textView.getViewColor(R.color.color_ffda56)), 0, 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.textView.text = span
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_content)
        val imageView: ImageView = itemView.findViewById(R.id.iv_content)

        init {
            imageView.setNoDoubleClick(500) { (imageView.tag as? String)?.showPhoto(it.context) }
        }
    }
}
