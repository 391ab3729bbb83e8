/*
 * Binds a SnapUpEvent into one cell of the sale date grid. Events flagged isEmpty are padding and
 * render as a plain grey "即将开始" cell with no description. Real events show a date derived from
 * dayNum and a status line, coloured by isSelected. After the 500 ms tap filter, only real,
 * unselected events reach the itemCLick callback, so the owner decides how the selection changes.
 */
package sx.home.adapter.display

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.formatMillis
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.show
import sx.common.bean.goods.SnapUpEvent
import sx.home.R

/**
 * Event ItemViewBinder
 */
class SnapUpDateItemViewBinder(
    private val itemCLick: (SnapUpEvent) -> Unit
) : ItemViewBinder<SnapUpEvent, SnapUpDateItemViewBinder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: SnapUpEvent) {
        // Every branch resets background, text colour, size and typeface, since a recycled holder
        // keeps whatever the previous event set.
        if (item.isEmpty) {
            holder.itemView.setBackgroundResource(R.color.color_f6)
            holder.title.text = "即将开始"
            holder.title.setTextColor(0xff000000.toInt())
            holder.title.typeface = Typeface.DEFAULT
            holder.title.textSize = 13f
            holder.description.hide()
        } else {
            holder.title.textSize = 17f
            holder.title.typeface = Typeface.DEFAULT_BOLD
            // dayNum counts days from today starting at 1: dayNum 1 gives the current time, and
            // dayNum 3 adds 2 × 86,400,000 ms before formatMillis turns the value into text.
            val date = System.currentTimeMillis() + (item.dayNum - 1) * 60 * 60 * 24 * 1000L
            holder.title.text = date.formatMillis()
            holder.description.apply {
                show()
                // Only dayNum 1 counts as today's running sale; every other value reads as
                // upcoming.
                text = if (item.dayNum == 1) "抢购中" else "即将开抢"
            }
            if (item.isSelected) {
                holder.itemView.setBackgroundResource(R.color.colorPrimary)
                holder.title.setTextColor(0xffffffff.toInt())
                holder.description.setTextColor(0xffffffff.toInt())
            } else {
                holder.itemView.setBackgroundResource(R.color.color_f6)
                holder.title.setTextColor(0xff000000.toInt())
                holder.description.setTextColor(0xff888888.toInt())
            }
        }
        holder.itemView.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (lastTime != 0L && currentTime - lastTime < 500L) return@setOnClickListener  // 避免抖动点击
            lastTime = currentTime
            // lastTime is updated before this check, so a tap on an empty or selected cell still
            // blocks the next tap for 500 ms.
            if (!item.isEmpty && !item.isSelected) {
                itemCLick(item)
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(
            R.layout.home_item_display_snap_up_date_layout, parent, false
        )
        return Holder(view)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.findViewById(R.id.tv_title)

        val description: TextView = itemView.findViewById(R.id.tv_description)
    }
}
