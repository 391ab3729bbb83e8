/*
 * Renders a live-chat announcement as a single TextView. The message content follows a fixed
 * bracketed label, and the four characters of that label are bolded.
 */
package sx.live.adapter.liveChat

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.chat.ChatModel
import sx.live.R

class AnnouncementItemViewBinder : ItemViewBinder<ChatModel, AnnouncementItemViewBinder.Holder>() {
    inner class Holder(val contentView: TextView) : RecyclerView.ViewHolder(contentView) {

    }

    override fun onBindViewHolder(holder: Holder, item: ChatModel) {
        holder.contentView.text = SpannableString("【公告】：${item.content}").apply {
            // The range 0 until 4 covers only the bracketed label, so the colon at index 4 and the
            // content keep normal weight.
            setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // The layout's root must itself be a TextView, or this cast throws.
        return inflater.inflate(R.layout.live_item_announcement_layout, parent, false)
            .let { Holder(it as TextView) }
    }
}
