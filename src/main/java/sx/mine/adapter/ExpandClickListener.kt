/*
 * Toggles an order row between expanded and collapsed. It then asks the binder's adapter to rebind
 * that row, and the rebind runs updateExpandState.
 */
package sx.mine.adapter

import android.view.View
import app.base.ext.lastTime
import sx.common.bean.order.OrderInfo

class ExpandClickListener(
    private val delay: Long,
    private val info: OrderInfo,
    private val binder: OrderInfoItemViewBinder
):View.OnClickListener {
    override fun onClick(view: View) {
        val current = System.currentTimeMillis()
        val diff = current - lastTime
        if (lastTime == 0L || diff >= delay) {
            lastTime = current

            // The flag lives on the item itself, so the rebind reads the new state.
            info.isExpand = !info.isExpand
            val indexOf = binder.adapterItems.indexOf(info)
            binder.adapter.notifyItemChanged(indexOf)
        }
    }
}
