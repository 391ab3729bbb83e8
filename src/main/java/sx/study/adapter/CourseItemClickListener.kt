/*
 * Opens the study course page for a StudyCourse on click, with the same shared 500 ms debounce as
 * the other adapter listeners.
 */
package sx.study.adapter

import android.view.View

import app.base.ext.lastTime
import sx.common.bean.study.StudyCourse
import sx.common.ext.navigate

class CourseItemClickListener(private val course: StudyCourse) : View.OnClickListener {

    override fun onClick(v: View) {
        val _now = System.currentTimeMillis()
        if (lastTime == 0L || (_now - lastTime) >= interval) {
            lastTime = _now
            // A disabled course still consumes the tap and updates lastTime, so it also blocks
            // other taps for 500 ms.
            if (course.isEnable) {
                navigate("/study/course") {
                    withParcelable("study_course", course)
                }
            }
        }
    }

    companion object {
        private const val interval = 500L
    }
}
