/*
 * Binds a MessageInfo to a message row in a MultiType list. The row shows a title colored by read
 * state, a formatted timestamp, the content and an optional jump area. The binder passes itself to
 * MessageClickListener so that listener can find the item in adapterItems and redraw the row after
 * marking it read. LinkClickListener handles the jump area. Both listeners are created anew on
 * each bind, so they always hold the item the row currently shows.
 */
package sx.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.Format
import app.base.ext.formatMillis
import app.base.ext.getViewColor
import app.base.ext.setVisibleOrGone
import sx.common.bean.MessageInfo
import sx.common.ext.canOpen
import sx.mine.R

class MessageItemViewBinder :
    ItemViewBinder<MessageInfo, MessageItemViewBinder.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: MessageInfo) {
        holder.titleView.text = item.title
        // Read messages get a gray title and unread ones a black title. The rebind that
        // MessageClickListener triggers is what updates this color.
        holder.titleView.setTextColor(
            holder.titleView.getViewColor(
                if (item.isRead) R.color.gray
                else R.color.black
            )
        )
        holder.dateView.text =
            item.timeStamp.formatMillis(Format.DATE_PATTERN_SS)
        holder.contentView.text = item.content
        holder.jumpTitleView.text = item.linkTitle


        // The jump area and its separator line show only when canOpen accepts the link fields;
        // otherwise both are gone and take no layout space.
        val canOpen = item.linkTypeMenu.canOpen(
            item.linkAppPageMenu,
            item.externalLink,
            item.linkCourseNo,
            null
        )
        holder.jumpContainer.setVisibleOrGone(canOpen)
        holder.line.setVisibleOrGone(canOpen)

        // The 500 ms window is checked against the lastTime shared by every listener in this
        // package, so a tap on any of them blocks the others for that window.
        holder.container.setOnClickListener(
            MessageClickListener(
                500,
                item,
                this
            )
        )
        holder.jumpContainer.setOnClickListener(
            LinkClickListener(
                500,
                item
            )
        )
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): Holder {
        val view = inflater.inflate(
            R.layout.mine_item_message_info_layout,
            parent,
            false
        )
        return Holder(view)
    }

    /**
     * Looks up each view once, when the holder is created, so that binds only set values.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView =
            itemView.findViewById(R.id.tv_title)
        val dateView: TextView =
            itemView.findViewById(R.id.tv_date)
        val contentView: TextView =
            itemView.findViewById(R.id.tv_content)
        val container: View =
            itemView.findViewById(R.id.container)
        val jumpContainer: View =
            itemView.findViewById(R.id.jump_container)
        val jumpTitleView: TextView =
            itemView.findViewById(R.id.tv_jump_title)
        val line: View = itemView.findViewById(R.id.line)
    }
}
