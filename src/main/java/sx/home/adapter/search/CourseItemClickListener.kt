/*
 * Opens the course detail screen with this course's number when its row is tapped, and drops taps
 * that come too soon after the last accepted one.
 */
package sx.home.adapter.search

import android.view.View
import app.base.ext.lastTime
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.navigate

class CourseItemClickListener(private val course: GoodsCourse, private val interval: Long = 500) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        val timeInterval = currentTime - lastTime
        // lastTime is one imported value that other listeners also write, so with an interval of
        // 500 a tap 300 ms after any accepted tap is dropped.
        if (lastTime == 0L || timeInterval >= interval) {
            lastTime = currentTime
            navigate("/home/course_detail") { withString("course_no", course.courseNo) }
        }
    }
}
