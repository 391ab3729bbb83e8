/*
 * Debounces taps on the coupon row: onItemClick runs only if no click is recorded yet or
 * intervalMillis have passed. The timestamp is the same lastTime that PayClickListener uses.
 */
package sx.pay.adapter

import android.view.View
import app.base.ext.lastTime as lastClickTime

class CouponClickListener(
    private val intervalMillis: Long,
    private val binder: CouponItemViewBinder
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Ignores clicks that follow the last recorded click too closely
        val nowTime = System.currentTimeMillis()
        val diffTime = nowTime - lastClickTime
        if (lastClickTime == 0L || diffTime >= intervalMillis) {
            lastClickTime = nowTime
            binder.onItemClick.invoke()
        }
    }
}
