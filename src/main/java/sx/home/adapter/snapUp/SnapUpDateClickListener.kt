/*
 * Forwards a tapped snap-up date to its binder's callback, after the same shared debounce that the
 * search listeners use.
 */
package sx.home.adapter.snapUp

import android.view.View
import app.base.ext.lastTime
import sx.common.bean.goods.SnapUpEvent

class SnapUpDateClickListener(private val event: SnapUpEvent, private val binder: SnapUpDateItemViewBinder, private val interval: Long = 500) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        val timeInterval = currentTime - lastTime
        if (lastTime == 0L || timeInterval >= interval) {
            lastTime = currentTime
            // A debounced tap on a placeholder, or on the date already selected, still updates
            // lastTime but calls nothing.
            if (!event.isEmpty && !event.isSelected) {
                binder.onItemClick(event)
            }
        }
    }
}
