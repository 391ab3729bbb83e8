/*
 * Renders one live-class chat message per row using the layout for the user's own messages. The
 * sender role chooses the name label and avatar, and the message type chooses text or an image.
 * Text goes through highlightExpressions when the expression list is non-empty. The click
 * listener's throttle uses the same shared lastTime as the playback chat binder, so a tap in
 * either list holds back taps in the other.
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
import app.video.highlightExpressions
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.imodels.IExpressionModel
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.drakeet.multitype.ItemViewBinder
import sx.baiJia.R
import app.base.ext.Format
import app.base.ext.formatDate
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.show
import sx.common.ext.loadImage
import sx.common.ext.showPhoto

/**
 * 消息适配器
 */

class LiveChatForSelfItemViewBinder(
    private val expressions: List<IExpressionModel>
) : ItemViewBinder<IMessageModel, LiveChatForSelfItemViewBinder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: IMessageModel) {
        // Without a sender the bind stops at once, leaving every view of this holder unchanged.
        if (item.from == null) {
            return
        }
        // Only students and visitors show their real name. Teachers and assistants get fixed
        // labels and icons, and unknown roles leave both views untouched.
        when (item.from.type) {
            LPConstants.LPUserType.Student, LPConstants.LPUserType.Visitor -> {
                holder.nameText.text = item.from.name
                holder.headImage.setImageResource(R.mipmap.icon_user)
            }
            LPConstants.LPUserType.Teacher -> {
                holder.nameText.text = "讲师"
                holder.headImage.setImageResource(R.mipmap.icon_teacher)
            }
            LPConstants.LPUserType.Assistant -> {
                holder.nameText.text = "助教"
                holder.headImage.setImageResource(R.mipmap.icon_assistant)
            }
            else -> {

            }
        }
        // When the message has no time, the field gets null text.
        holder.timeText.text = item.time?.formatDate(Format.DATE_TIME_SS)
        when (item.messageType) {
            LPConstants.MessageType.Text, LPConstants.MessageType.EmojiWithName, LPConstants.MessageType.Emoji -> {
                holder.contentImage.hide()
                holder.contentContainer.show()
                // An empty expression list skips the builder entirely. The let result is then
                // null, and the also step below falls back to the plain content.
                expressions
                    .takeIf {
                        it.isNotEmpty()
                    }
                    ?.let {
                        SpannableStringBuilder().also { builder ->
                            builder.append(
                                highlightExpressions(
                                    it,
                                    item.content,
                                    holder.contentText
                                )
                            )
                            builder.setSpan(
                                holder.contentText.lineHeight,
                                0,
                                builder.length,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            holder.contentText.text = builder
                        }
                    }
                    .also {
                        if (it == null) {
                            holder.contentText.text = item.content
                        }
                    }
            }
            // For images the text container is hidden and item.url is loaded into the image view.
            LPConstants.MessageType.Image -> {
                holder.contentContainer.hide()
                holder.contentImage.show()
                holder.contentImage.loadImage(item.url)
            }
            else -> {

            }
        }
        // A fresh 500 ms listener is attached on each bind, even for text messages whose image
        // view is hidden.
        holder.contentImage.setOnClickListener(ThrottledClickListener(500, item))

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // The self-message layout must provide the same view IDs the holder looks up.
        val v = inflater.inflate(R.layout.bj_item_chat_for_self_layout, parent, false)
        return Holder(v)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * All child views are resolved once, when the holder is created.
         */
        val headImage: ImageView = itemView.findViewById(R.id.iv_head)
        val contentImage: ImageView = itemView.findViewById(R.id.iv_content)
        val nameText: TextView = itemView.findViewById(R.id.tv_name)
        val timeText: TextView = itemView.findViewById(R.id.tv_time)
        val contentText: TextView = itemView.findViewById(R.id.tv_content)
        val contentContainer: View = itemView.findViewById(R.id.content_container)
    }

    /**
     * Throttles image opening through the shared lastTime value rather than any per-listener
     * state.
     */
    class ThrottledClickListener constructor(
        private val interval: Long,
        private val message: IMessageModel
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val interval = this.interval
            val current = System.currentTimeMillis()
            // A click passes if no click has been accepted yet (lastTime 0) or at least interval
            // ms have passed. For example, with lastTime 5,000, a click at 5,499 is dropped and
            // one at 5,500 is accepted. The timestamp is stored before the URL check, so a message
            // without an image still resets the window.
            lastTime.takeIf { lastTime ->
                current - lastTime >= interval || lastTime == 0L
            }?.let {
                lastTime = current
                message.url?.takeIf { it.isNotEmpty() }?.let {
                    it.showPhoto(v.context)
                }
            }
        }

    }
}
