/*
 * Debounces the pay button the same way as CouponClickListener, sharing its lastTime. It reads
 * type and price from data at click time, so checkbox changes and applyCoupon updates made after
 * binding are passed to onPay.
 */
package sx.pay.adapter

import android.view.View
import app.base.ext.lastTime as lastClickTime

class PayClickListener(
    private val intervalMillis: Long,
    private val binder: PayItemViewBinder,
    private val data: PayItemViewBinder.Data
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Ignores clicks that follow the last recorded click too closely
        val nowTime = System.currentTimeMillis()
        val diffTime = nowTime - lastClickTime
        if (lastClickTime == 0L || diffTime >= intervalMillis) {
            lastClickTime = nowTime
            binder.onPay.invoke(data.type, data.price)
        }
    }
}
