/*
 * Opens the course detail page for a recommended GoodsCourse, passing its courseNo, with the
 * shared 500 ms tap debounce.
 */
package sx.study.adapter

import android.view.View

import app.base.ext.lastTime
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.navigate

class CourseRecommendClickListener(private val course: GoodsCourse) : View.OnClickListener {

    override fun onClick(v: View) {
        val _now = System.currentTimeMillis()
        // Without the zero check, a first tap could be dropped only if the clock read less than
        // 500.
        if (lastTime == 0L || (_now - lastTime) >= interval) {
            lastTime = _now
            navigate("/home/course_detail") {
                withString("course_no", course.courseNo)
            }
        }
    }

    companion object {
        private const val interval = 500L
    }
}
