/*
 * Throttled click handler for a navigation tab. It forwards its Data to onItemClick only when at
 * least interval milliseconds have passed since lastTime. It reads and writes lastTime from
 * app.base.ext rather than keeping its own field.
 */
package sx.home.adapter.courseDetail

import android.view.View
import app.base.ext.lastTime

class NavigationClickListener(
    private val onItemClick: (NavigationItemBinder.Data) -> Unit,
    private val item: NavigationItemBinder.Data,
    private val interval: Long = 500
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Ignore clicks that come within the interval of the last one
        if (lastTime == 0L || currentTime - lastTime >= interval) {
            lastTime = currentTime
            onItemClick(item)
        }
    }

}
