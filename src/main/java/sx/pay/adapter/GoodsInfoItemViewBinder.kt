/*
 * Binds the course summary row with its cover image, name and price. Each holder looks up its
 * three views once when the row is inflated, so a bind only sets content.
 */
package sx.pay.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.loadImage
import sx.pay.R

class GoodsInfoItemViewBinder : ItemViewBinder<GoodsCourse, GoodsInfoItemViewBinder.Holder>() {


    override fun onBindViewHolder(holder: Holder, item: GoodsCourse) {
        holder.iconView.loadImage(item.coverUrl)
        holder.titleView.text = item.courseName
        // The price is formatted with %s, so a float of 99.0 shows as ¥99.0. PayDialog sets price
        // to sellingPrice before the row is shown.
        holder.priceView.text = "¥%s".format(item.price)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_dialog_goods_info_layout, parent, false))
    }


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val priceView: TextView = itemView.findViewById(R.id.tv_price)
    }


}
