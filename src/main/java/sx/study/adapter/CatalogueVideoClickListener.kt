/*
 * Opens the study course for a catalogue video on click, dropping taps that come less than 500 ms
 * after the previous accepted tap.
 */
package sx.study.adapter

import android.view.View

import app.base.ext.lastTime
import sx.common.bean.video.Video
import sx.common.ext.openStudyCourse

class CatalogueVideoClickListener(private val video: Video,
                                  private val binder: CatalogueVideoItemViewBinder) : View.OnClickListener {

    override fun onClick(v: View) {
        val _now = System.currentTimeMillis()
        // lastTime is shared with the other adapter click listeners, and zero means no tap has
        // been accepted yet.
        if (lastTime == 0L || (_now - lastTime) >= interval) {
            lastTime = _now

            video.openStudyCourse(binder.course)
        }
    }

    companion object {
        private const val interval = 500L
    }
}
