/*
 * Throttled click handler for a whole coupon row: any coupon that is not EXPIRED goes to the
 * binder's optional itemClick, and nothing happens when itemClick is null.
 */
package sx.home.adapter.coupon

import android.view.View
import app.base.ext.lastTime as lastClickTime
import sx.common.CouponState
import sx.common.bean.goods.CouponBean

class CouponItemClickListener(
        private val interval: Long,
        private val bean: CouponBean,
        private val binder: CouponItemViewBinder
) : View.OnClickListener {

    override fun onClick(v: View) {
        val curTime = System.currentTimeMillis()
        val mark = curTime - lastClickTime
        // Shared click throttle: ignore clicks within [interval] ms of the last handled one
        if (lastClickTime == 0L || mark >= interval) {
            lastClickTime = curTime
            if (bean.couponState != CouponState.EXPIRED) {
                binder.run {
                    itemClick?.invoke(bean)
                }
            }
        }
    }
}
