/*
 * Shows each banner slide as an image inside the banner carousel and passes taps on a slide to
 * itemClick. It starts with null data, so slides only appear once the owning Banner is given a
 * list.
 */
package sx.home.adapter.display

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.base.ext.lastTime
import sx.common.bean.goods.BannerBean
import sx.common.ext.loadImage
import sx.home.R

class BannerAdapter(private val context: Context, private val itemClick: (BannerBean) -> Unit) :
    com.youth.banner.adapter.BannerAdapter<BannerBean, BannerAdapter.Holder>(null) {




    override fun onBindView(holder: Holder, item: BannerBean, position: Int, size: Int) {
        holder.icon.loadImage(item.thumbnailAddress)
        holder.itemView.setOnClickListener {
            // 防止重复点击：距上次点击不足 500ms 时忽略
            val currentTimeMillis = System.currentTimeMillis()
            // A zero lastTime lets the first tap through. After that a tap runs only if it comes
            // at least 500 ms after the last accepted tap: if the last one was at 1000, a tap at
            // 1300 is dropped and a tap at 1600 runs and becomes the new lastTime.
            if (lastTime == 0L || currentTimeMillis - lastTime >= 500L) {
                lastTime = currentTimeMillis
                itemClick(item)
            }
        }
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.home_item_banner_image_layout,parent,false)
        return Holder(view)
    }


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_icon)
    }
}
