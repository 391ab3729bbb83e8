/*
 * Shows a course's cover image in a single ImageView. It loads coverUrl through the loadImage
 * extension at a square size carried by the item.
 */
package sx.home.adapter.courseDetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.loadImage
import sx.home.R

class ImageItemViewBinder : ItemViewBinder<ImageItemViewBinder.ImageItem, ImageItemViewBinder.Holder>() {

    /**
     * size is passed to loadImage as both width and height, so size 300 requests 300 by 300. info
     * is only read for coverUrl.
     */
    data class ImageItem(val size: Int, val info: GoodsCourse)
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.home_item_image_layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, item: ImageItem) {
        holder.icon.loadImage(item.info.coverUrl, item.size, item.size)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_icon)
    }

}
