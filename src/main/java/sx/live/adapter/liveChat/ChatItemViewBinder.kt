/*
 * Binds a chat message to a single TextView, showing "name：content" with the name and the
 * full-width colon coloured.
 */
package sx.live.adapter.liveChat

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import sx.chat.ChatModel
import sx.live.R

import app.base.ext.getViewColor

/** A student's chat line in the live room: "name：text", the name coloured (as the replay's). */
class ChatItemViewBinder : ItemViewBinder<ChatModel, ChatItemViewBinder.Holder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.live_item_chat_layout, parent, false) as TextView)
    }

    override fun onBindViewHolder(holder: Holder, item: ChatModel) {
        // The remark name is used unless it is empty, null or the literal text "null"; in those
        // cases the nick name is used instead.
        val name = if (item.remarkName != "null" && !item.remarkName.isNullOrEmpty()) item.remarkName else item.nickName
        val span = SpannableString("${name}：${item.content}")
        with(holder.contentView) {
            if (!name.isNullOrEmpty()) {
                // The span covers the name plus one character, the colon; for example, the name
                // "Li" colours indices 0 to 2, "Li：". With no name, nothing is coloured.
                span.setSpan(ForegroundColorSpan(getViewColor(R.color.color_a2c8df)), 0, name.length + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            text = span
        }
    }

    inner class Holder(val contentView: TextView) : RecyclerView.ViewHolder(contentView)
}
