package sx.live.adapter.liveChat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.base.ext.dpToPx
import sx.base.ext.getColorCompat
import sx.base.ext.getLastClickTime
import sx.base.ext.setBackgroundStyle
import sx.base.ext.setLastClickTime
import sx.chat.ChatModel
import sx.common.ext.loadImage
import sx.common.ext.openImage
import sx.live.R

class TopImageItemViewBinder : ItemViewBinder<ChatModel, TopImageItemViewBinder.Holder>() {
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView

        init {
            image = itemView.findViewById(R.id.iv_top_image)
        }
    }

    override fun onBindViewHolder(holder: Holder, item: ChatModel) {
        loadImage(holder.image, item.imageUrl)
        // The listener is set again on every bind, replacing the previous one, so a click opens
        // the URL of the item bound now.
        holder.image.setOnClickListener { view ->
            // ignore clicks within 500 ms of the last accepted one
            val currentTimeMillis = System.currentTimeMillis()
            val elapsed = currentTimeMillis - getLastClickTime()
            // Zero means no click has been accepted yet. Otherwise a click under 500 ms after the
            // last accepted one is dropped, for example 1400 after 1000.
            if (getLastClickTime() == 0L || elapsed >= 500L) {
                setLastClickTime(currentTimeMillis)
                // Without an imageUrl, the click is still accepted and its time recorded, but
                // nothing opens.
                item.imageUrl?.also { openImage(it, view.context) }
            }
        }
        holder.itemView.setBackgroundStyle(holder.itemView.getColorCompat(R.color.color_015eff), holder.itemView.dpToPx(4))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return inflater.inflate(R.layout.live_item_top_image_layout, parent, false).let { Holder(it) }
    }
}
