package sx.home.adapter.courseDetail

import android.view.View
import app.base.ext.lastTime
import sx.common.bean.CourseChapter

/**
 * The throttle uses lastTime from app.base.ext, not a field of this listener.
 */
class ChapterClickListener(
    private val itemClick: (CourseChapter) -> Unit,
    private val chapter: CourseChapter,
    private val interval: Long = 500
) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        // Ignore clicks that come within the interval of the last one
        if (lastTime == 0L || now - lastTime >= interval) {
            lastTime = now
            itemClick(chapter)
        }
    }
}
