/*
 * Throttled click handler for the action button in the coupon dialog list; it passes the coupon to
 * the binder's onItemClick only when its state is RECEIVED or PENDING.
 */
package sx.home.adapter.coupon

import android.view.View
import app.base.ext.lastTime as lastClickTime
import sx.common.CouponState
import sx.common.bean.goods.CouponBean

class CouponDialogClickListener(
        private val interval: Long,
        private val bean: CouponBean,
        private val binder: CouponDialogItemViewBinder
) : View.OnClickListener {

    override fun onClick(v: View) {
        val curTime = System.currentTimeMillis()
        val mark = curTime - lastClickTime
        // Shared click throttle: ignore clicks within [interval] ms of the last handled one
        if (lastClickTime == 0L || mark >= interval) {
            lastClickTime = curTime
            // USED and EXPIRED coupons still use up the throttle window, but nothing is called.
            if (bean.couponState == CouponState.RECEIVED || bean.couponState == CouponState.PENDING) {
                binder.onItemClick(bean)
            }
        }
    }

}
