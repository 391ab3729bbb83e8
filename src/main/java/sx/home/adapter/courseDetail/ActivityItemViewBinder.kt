/*
 * Renders one limited-offer row from a GoodsCourse. The holder looks up its four TextViews once
 * per inflated view. Each bind writes the selling price, passes the struck-through original price
 * and the remaining quota to sx.common.ext helpers, then shows the countdown text. countDown is a
 * mutable field of ActivityItem, so the caller can update it and rebind the row to refresh the
 * timer.
 */
package sx.home.adapter.courseDetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.setRemainQuota
import sx.common.ext.setStrikePrice
import sx.home.R

class ActivityItemViewBinder :
    ItemViewBinder<ActivityItemViewBinder.ActivityItem, ActivityItemViewBinder.Holder>() {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): Holder {
        return Holder(inflater.inflate(R.layout.home_item_snap_up_info_layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, item: ActivityItem) {
        item.info.run {
            // The price is ¥ followed by the string form of sellingPrice, so 99.0 gives ¥99.0.
            holder.price.text = String.format("¥%s", sellingPrice)
            setStrikePrice(holder.originalPrice)
            setRemainQuota(holder.lastCount)
        }
        // A null countDown leaves the time view empty.
        holder.time.text = item.countDown
    }

    data class ActivityItem(val info: GoodsCourse, var countDown: String? = null)

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val time: TextView = itemView.findViewById(R.id.tv_time)
        val price: TextView = itemView.findViewById(R.id.tv_price)
        val originalPrice: TextView = itemView.findViewById(R.id.tv_original_price)
        val lastCount: TextView = itemView.findViewById(R.id.tv_last_count)
    }
}
