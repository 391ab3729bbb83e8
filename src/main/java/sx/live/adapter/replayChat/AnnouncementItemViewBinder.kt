/*
 * Renders a replay-chat announcement as a single TextView. The SxChatModel message is placed after
 * a fixed bracketed label, and that label is bolded.
 */
package sx.live.adapter.replayChat

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.common.bean.video.SxChatModel
import sx.live.R

class AnnouncementItemViewBinder: ItemViewBinder<SxChatModel, AnnouncementItemViewBinder.Holder>() {
    inner class Holder(val contentView: TextView): RecyclerView.ViewHolder(contentView)

    override fun onBindViewHolder(holder: Holder, item: SxChatModel) {
        holder.contentView.text = SpannableString("【公告】：${item.message}").apply {
            // The span from 0 to 4 excludes its end, so it bolds the four label characters and
            // leaves the colon and the message plain.
            setSpan(StyleSpan(Typeface.BOLD),0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // Because the root is cast, the layout's root view must be a TextView.
        return inflater.inflate(R.layout.live_item_announcement_layout, parent, false).let {
            Holder((it as TextView))
        }
    }

}
