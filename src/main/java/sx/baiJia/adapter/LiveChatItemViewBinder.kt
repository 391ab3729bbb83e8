/*
 * Binds live-room chat messages to rows of a multitype RecyclerView list. onCreateViewHolder
 * inflates one row layout, and Holder looks up its six views once. onBindViewHolder then fills in
 * the sender, the timestamp, and either text or an image. It also attaches a
 * ThrottledClickListener to the image view so that a tap opens the message url.
 */
package sx.baiJia.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.imodels.IExpressionModel
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.drakeet.multitype.ItemViewBinder
import app.video.highlightExpressions
import sx.baiJia.R
import app.base.ext.Format
import app.base.ext.formatDate
import app.base.ext.hide
import app.base.ext.show
import sx.common.ext.loadImage

class LiveChatItemViewBinder(private val expressions: List<IExpressionModel>) :
    ItemViewBinder<IMessageModel, LiveChatItemViewBinder.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: IMessageModel) {

        // 没有发送者的消息不绑定
        item.from?.let {
            when (it.type) {
                LPConstants.LPUserType.Student,
                LPConstants.LPUserType.Visitor -> {
                    holder.nameView.text = it.name
                    holder.avatar.setImageResource(R.mipmap.icon_user)
                }

                LPConstants.LPUserType.Teacher -> {
                    holder.nameView.text = "讲师"
                    holder.avatar.setImageResource(R.mipmap.icon_teacher)
                }

                LPConstants.LPUserType.Assistant -> {
                    holder.nameView.text = "助教"
                    holder.avatar.setImageResource(R.mipmap.icon_assistant)
                }

                else -> {
                    holder.nameView.text = it.name
                    holder.avatar.setImageDrawable(null)
                }
            }
        } ?: return

        // A null time leaves the time text null, so the view shows nothing.
        holder.timeView.text = item.time?.formatDate(Format.DATE_TIME_SS)

        when (item.messageType) {
            LPConstants.MessageType.Text,
            LPConstants.MessageType.Emoji,
            LPConstants.MessageType.EmojiWithName -> {
                holder.contentImage.hide()
                holder.contentContainer.show()
                // If the expression list has, say, three entries, the content goes through
                // highlightExpressions, which also receives the TextView. If the list is empty,
                // the raw content is assigned as it is.
                expressions.takeIf { e -> e.isNotEmpty() }?.let { e ->
                    holder.contentText.text = SpannableStringBuilder().apply {
                        append(highlightExpressions(e, item.content, holder.contentText))
                        setSpan(holder.contentText.lineHeight, 0, this.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    }
                } ?: kotlin.run {
                    holder.contentText.text = item.content
                }
            }

            // The text and image branches each set both visibilities, because rows are recycled
            // across message types.
            LPConstants.MessageType.Image -> {
                holder.contentContainer.hide()
                holder.contentImage.show()
                holder.contentImage.loadImage(item.url)
            }

            else -> {

            }
        }

        // The listener is attached for every message type, but it only acts when the url is
        // non-empty. The 500 ms window is kept in the shared lastTime value, not per row.
        holder.contentImage.setOnClickListener (ThrottledClickListener(500,item))

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.bj_item_chat_layout, parent, false))
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tv_name)
        val timeView: TextView = view.findViewById(R.id.tv_time)
        val contentText: TextView = view.findViewById(R.id.tv_content)
        val contentContainer: View = view.findViewById(R.id.content_container)
        val contentImage: ImageView = view.findViewById(R.id.iv_content)
        val avatar: ImageView = view.findViewById(R.id.iv_head)
    }
}
