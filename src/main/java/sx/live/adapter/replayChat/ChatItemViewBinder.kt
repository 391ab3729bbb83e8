/*
 * Binds a chat message into a single TextView for a RecyclerView list using the MultiType library.
 * The line reads "sender：content", and the sender part is tinted so it stands apart from the
 * message.
 */
package sx.live.adapter.replayChat

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import sx.common.bean.video.SxChatModel
import sx.live.R

import app.base.ext.getViewColor

class ChatItemViewBinder : ItemViewBinder<SxChatModel, ChatItemViewBinder.Holder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.live_item_chat_layout, parent, false) as TextView)
    }

    /**
     * The remark name is used only when it is non-empty and not the literal text "null"; in every
     * other case nameFrom is shown. The tint spans the name plus the full-width colon, so for
     * "Amy" it covers indices 0 to 4.
     */
    override fun onBindViewHolder(holder: Holder, item: SxChatModel) {
        val remarkNameFrom = if (item.remarkNameFrom != "null" && !item.remarkNameFrom.isNullOrEmpty()) {
            item.remarkNameFrom
        } else {
            item.nameFrom
        }
        val span = SpannableString("${remarkNameFrom}：${item.content}")
        with(holder.contentView) {
            if (!remarkNameFrom.isNullOrEmpty()) {
                span.setSpan(ForegroundColorSpan(getViewColor(R.color.color_a2c8df)), 0, remarkNameFrom.length + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            text = span
        }
    }

    inner class Holder(val contentView: TextView) : RecyclerView.ViewHolder(contentView)
}
