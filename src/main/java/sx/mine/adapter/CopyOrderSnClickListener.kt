/*
 * Copies an order's orderSn to the clipboard when tapped and shows a toast saying the text was
 * copied. Taps that arrive within delay milliseconds of the last accepted tap are ignored.
 */
package sx.mine.adapter

import android.view.View
import app.base.ext.copyToClipboard
import app.base.ext.lastTime
import toast.ToastUtil
import sx.common.bean.order.OrderInfo

class CopyOrderSnClickListener(
    private val delay: Long,
    private val info: OrderInfo
) : View.OnClickListener {
    override fun onClick(view: View) {
        val current = System.currentTimeMillis()
        val diff = current - lastTime
        // lastTime is 0 only before any tap is accepted. For example, with delay 1000 and lastTime
        // 5000, a tap at 5600 gives diff 600 and is ignored.
        if (lastTime == 0L || diff >= delay) {
            lastTime = current

            val orderSn = info.orderSn
            // A null or empty orderSn still counts as an accepted tap, but it copies nothing and
            // shows no toast.
            if (!orderSn.isNullOrEmpty()) {
                view.context.copyToClipboard(orderSn)
                ToastUtil.show("已复制文本到粘贴板")
            }
        }
    }
}
