/*
 * Binds one navigation tile: it loads the icon, shows the name and passes taps to onItemClick.
 * Taps are debounced through the imported lastTime with the same 500 ms rule as the banner and
 * coupon handlers.
 */
package sx.home.adapter.display

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.lastTime
import sx.common.bean.goods.NavigationBean
import sx.common.ext.loadImage
import sx.home.R

/**
 * 导航类目显示
 */
class NavigationItemViewBinder (private val onItemClick: (NavigationBean) -> Unit):ItemViewBinder<NavigationBean,NavigationItemViewBinder.Holder>(){



    override fun onBindViewHolder(holder: Holder, item: NavigationBean) {
        holder.icon.loadImage(item.icon)
        holder.nameView.text = item.name
        holder.itemView.setOnClickListener {
            // 防止重复点击：距上次点击不足 500ms 时忽略
            val currentTimeMillis = System.currentTimeMillis()
            // Zero means no tap has been accepted yet. For example, if the last accepted tap was
            // at 2000 ms, a tap at 2400 is dropped because 400 is less than 500, and a tap at 2500
            // runs onItemClick and becomes the new stamp.
            if (lastTime == 0L || currentTimeMillis - lastTime >= 500L){
                lastTime = currentTimeMillis
                onItemClick(item)
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val inflate = inflater.inflate(R.layout.home_item_display_nav_layout,parent,false)
        return Holder(inflate)
    }



    inner class Holder(itemView: View) :RecyclerView.ViewHolder(itemView){
        val icon : ImageView = itemView.findViewById(R.id.iv_icon)
        val nameView : TextView = itemView.findViewById(R.id.tv_name)
    }
}
