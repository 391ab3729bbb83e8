/*
 * Binds a replay-chat image item backed by SxChatModel. The image is loaded from imageUrl, and the
 * row gets a rounded colored background. A tap opens the image through showPhoto once 500 ms have
 * passed since the last accepted tap.
 */
package sx.live.adapter.replayChat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.common.bean.video.SxChatModel
import sx.common.ext.loadImage
import sx.common.ext.showPhoto
import sx.live.R
import app.base.ext.getViewColor
import app.base.ext.lastTime
import app.base.ext.setRoundBackground
import app.base.ext.viewDpToPx

class TopImageItemViewBinder: ItemViewBinder<SxChatModel, TopImageItemViewBinder.Holder>() {
    inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView){
         val image: ImageView = itemView.findViewById(R.id.iv_top_image)
    }

    override fun onBindViewHolder(holder: Holder, item: SxChatModel) {
        holder.image.loadImage(item.imageUrl)
        holder.image.setOnClickListener { view ->
            // ignore clicks within 500 ms of the last accepted one
            val currentTimeMillis = System.currentTimeMillis()
            val elapsed = currentTimeMillis - lastTime
            // A lastTime of zero lets the first tap through. After an accepted tap at 3000, taps
            // before 3500 are dropped.
            if (lastTime == 0L || elapsed >= 500L) {
                lastTime = currentTimeMillis
                // A null imageUrl still updates lastTime but opens nothing.
                item.imageUrl?.also{
                    it.showPhoto(view.context)
                }
            }
        }
        // This is set on each bind, with a radius of 4 dp converted to pixels.
        holder.itemView.setRoundBackground(holder.itemView.getViewColor(R.color.color_015eff), holder.itemView.viewDpToPx(4))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return inflater.inflate(R.layout.live_item_top_image_layout,parent,false).let { Holder(it) }
    }

}
