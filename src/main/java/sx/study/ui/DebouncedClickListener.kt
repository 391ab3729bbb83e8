/*
 * Opens the /study/calendar route on click, but ignores clicks that come less than interval ms
 * after the last accepted one, measured against the shared lastTime value.
 */
package sx.study.ui

import android.view.View
import app.base.ext.lastTime
import sx.common.ext.navigate

/**
 * 防抖动点击监听器
 * @param interval 防抖动时间间隔（毫秒）
 */
class DebouncedClickListener(private val interval: Long) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (lastTime == 0L || currentTime - lastTime >= interval) {
            lastTime = currentTime
            navigate("/study/calendar")
        }
    }
}
