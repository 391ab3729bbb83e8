/*
 * Renders a horizontal divider row for a multitype list, with each DecorationData setting the
 * row's height and background. An optional click callback is wrapped in a throttle, so repeated
 * taps inside the interval are dropped.
 */
package sx.common.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import app.base.ext.lastTime
import app.base.ext.viewDpToPx
import sx.common.R

/**
 * 水平线
 */
class DecorationItemViewBinder(
    private val clickListener: ((DecorationItemViewBinder.DecorationData) -> Unit)? = null,
) : ItemViewDelegate<DecorationItemViewBinder.DecorationData, DecorationItemViewBinder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: DecorationData) {
        val itemView = holder.itemView
        val height = itemView.viewDpToPx(item.height)
        // Width -1 is MATCH_PARENT, so the line spans the list. The params are replaced on each
        // bind, so a recycled view picks up the new height.
        itemView.layoutParams = ViewGroup.LayoutParams(-1, height)
        // A drawable takes precedence, and color is used only when drawableRes is null.
        item.drawableRes?.let {
            itemView.setBackgroundResource(it)
        } ?: run {
            itemView.setBackgroundResource(item.color)
        }

        clickListener?.let {
            // A new listener is created per bind so that the click reports this item's data, with
            // a 500 ms throttle window.
            itemView.setOnClickListener(ThrottleClickListener(500, clickListener, item))
        }
    }

    /**
     * 事件防抖
     */
    class ThrottleClickListener(
        private val interval: Long,
        private val listener: (DecorationData) -> Unit,
        private val data: DecorationData
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            val curTime = System.currentTimeMillis()
            // Fires on the first click (lastTime still 0) or once at least interval ms have
            // passed. For example, with 500, clicks at 1000 and 1300 fire once, and a click at
            // 1500 fires again.
            if (lastTime == 0L || curTime - lastTime >= interval) {
                // The timestamp is updated only when the callback fires, so the window is measured
                // from the last accepted click.
                lastTime = curTime
                listener(data)
            }
        }
    }

    data class DecorationData(
        @Dimension(unit = Dimension.DP)
        val height: Int = 1,
        @DrawableRes
        val drawableRes: Int? = null,
        @ColorRes
        val color: Int = R.color.line
    )

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): Holder {
        /**
         * A bare View is built in code with no layout file, so its size and background come
         * entirely from onBindViewHolder.
         */
        return Holder(View(context))
    }
}
