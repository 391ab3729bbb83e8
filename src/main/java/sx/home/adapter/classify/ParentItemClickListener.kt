/*
 * Handles clicks on a parent category row, throttled through the app-wide lastTime value, and
 * forwards only clicks on unselected rows to the binder's itemClick.
 */
package sx.home.adapter.classify

import android.view.View
import app.base.ext.lastTime as lastClickTime

class ParentItemClickListener(
        private val interval: Long,
        private val item: ParentItemViewBinder.ParentType,
        private val binder: ParentItemViewBinder
) : View.OnClickListener {

    override fun onClick(v: View) {
        val curTime = System.currentTimeMillis()
        val mark = curTime - lastClickTime
        // Shared click throttle: ignore clicks within [interval] ms of the last handled one
        if (lastClickTime == 0L || mark >= interval) {
            lastClickTime = curTime
            // A click on the already selected row still updates the timestamp but triggers
            // nothing.
            if (!item.isSelected) {
                binder.itemClick(item)
            }
        }
    }
}
