/*
 * Throttled click handler for a catalogue video. It applies the same lastTime interval check as
 * the other listeners here. It then asks courseSupplier for the current course and opens the video
 * in it via openGoodsCourse.
 */
package sx.home.adapter.courseDetail

import android.view.View
import app.base.ext.lastTime
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.video.Video
import sx.common.ext.openGoodsCourse

class VideoClickListener(
    private val courseSupplier: () -> GoodsCourse?,
    private val video: Video,
    private val interval: Long = 500
) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        // Ignore clicks that come within the interval of the last one
        if (lastTime == 0L || now - lastTime >= interval) {
            lastTime = now
            // A null course drops the click. lastTime has already been updated by then, so that
            // click still starts a new throttle window.
            courseSupplier()?.let { video.openGoodsCourse(it) }
        }
    }

}
