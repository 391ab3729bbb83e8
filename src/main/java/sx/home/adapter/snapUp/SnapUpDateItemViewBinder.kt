/*
 * Renders one snap-up date cell, which is either a placeholder or a real day whose title is a date
 * computed from now plus its day number. Selection is only read here. The callback passed in
 * decides what a tap does, and SnapUpDateClickListener filters which taps reach it.
 */
package sx.home.adapter.snapUp

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.formatMillis
import app.base.ext.hide
import app.base.ext.show
import sx.common.bean.goods.SnapUpEvent
import sx.home.R

class SnapUpDateItemViewBinder(internal val onItemClick: (SnapUpEvent) -> Unit) : ItemViewBinder<SnapUpEvent, SnapUpDateItemViewBinder.Holder>() {
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val descriptionView: TextView = itemView.findViewById(R.id.tv_description)
    }

    override fun onBindViewHolder(holder: Holder, item: SnapUpEvent) {
        // Placeholders show a fixed label in regular 13sp type, with no description.
        if (item.isEmpty) {
            holder.itemView.setBackgroundResource(R.color.white)
            with(holder.titleView) {
                text = "即将开始"
                setTextColor(Color.BLACK)
                typeface = Typeface.DEFAULT
                textSize = 13f
            }
            holder.descriptionView.hide()
        } else {
            // Size and weight are reset in both branches because a recycled cell may have held the
            // other kind.
            with(holder.titleView) {
                textSize = 17f
                typeface = Typeface.DEFAULT_BOLD
            }
            val currentTime = System.currentTimeMillis()
            // Day 1 is now, and day 3 adds 2 × 86,400,000 ms. The last factor is a Long, so the
            // millisecond product is computed as a Long.
            holder.titleView.text = (currentTime + (item.dayNum - 1) * 60 * 60 * 24 * 1000L).formatMillis()
            val descriptionView = holder.descriptionView
            descriptionView.show()
            // Only day 1 reads as on sale now; any other day reads as starting soon.
            descriptionView.text = if (item.dayNum == 1) "抢购中" else "即将开抢"
            // The selected day gets a yellow background and a black description, and the others
            // get white and gray.
            if (item.isSelected) {
                holder.itemView.setBackgroundResource(R.color.yellow)
                holder.titleView.setTextColor(Color.BLACK)
                holder.descriptionView.setTextColor(Color.BLACK)
            } else {
                holder.itemView.setBackgroundResource(R.color.white)
                holder.titleView.setTextColor(Color.BLACK)
                holder.descriptionView.setTextColor(Color.GRAY)
            }
        }
        holder.itemView.setOnClickListener(SnapUpDateClickListener(item, this))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) = Holder(inflater.inflate(R.layout.home_item_snap_up_date_layout, parent, false))
}
