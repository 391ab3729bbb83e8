package sx.home.adapter.coupon

import android.view.View
import app.base.ext.lastTime as lastClickTime
import sx.common.bean.goods.CouponBean

class CouponReceiveListener(
        private val interval: Long,
        private val binder: CouponItemViewBinder,
        private val bean: CouponBean
) : View.OnClickListener {

    override fun onClick(v: View) {
        val curTime = System.currentTimeMillis()
        val mark = curTime - lastClickTime
        // Shared click throttle: ignore clicks within [interval] ms of the last handled one
        if (lastClickTime == 0L || mark >= interval) {
            lastClickTime = curTime
            // Every tap that passes the interval check reaches onReceive, whatever the coupon's
            // state.
            binder.onReceive(bean)
        }
    }
}
