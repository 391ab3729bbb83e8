/*
 * Binds a live-chat image item. Each bind loads imageUrl into the ImageView, sets a rounded
 * colored background on the row, and installs a click handler. After a 500 ms repeat-click gate,
 * that handler opens the image through showPhoto.
 */
package sx.live.adapter.liveChat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.chat.ChatModel
import sx.common.ext.loadImage
import sx.common.ext.showPhoto
import sx.live.R
import app.base.ext.getViewColor
import app.base.ext.lastTime
import app.base.ext.setRoundBackground
import app.base.ext.viewDpToPx

class TopImageItemViewBinder : ItemViewBinder<ChatModel, TopImageItemViewBinder.Holder>() {
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView

        init {
            image = itemView.findViewById(R.id.iv_top_image)
        }
    }

    override fun onBindViewHolder(holder: Holder, item: ChatModel) {
        holder.image.loadImage(item.imageUrl)
        holder.image.setOnClickListener { view ->
            // ignore clicks within 500 ms of the last accepted one
            val currentTimeMillis = System.currentTimeMillis()
            val elapsed = currentTimeMillis - lastTime
            // A lastTime of zero lets the first tap through. With lastTime 2000, a tap at 2499 is
            // ignored and a tap at 2500 is accepted.
            if (lastTime == 0L || elapsed >= 500L) {
                lastTime = currentTimeMillis
                // The tap time is stored even when imageUrl is null, and in that case no photo
                // opens.
                item.imageUrl?.also { it.showPhoto(view.context) }
            }
        }
        // This is reapplied on every bind, with a 4 dp radius converted to pixels.
        holder.itemView.setRoundBackground(holder.itemView.getViewColor(R.color.color_015eff), holder.itemView.viewDpToPx(4))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return inflater.inflate(R.layout.live_item_top_image_layout, parent, false).let { Holder(it) }
    }
}
