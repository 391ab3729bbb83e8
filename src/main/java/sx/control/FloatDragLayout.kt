/*
 * Drags itself under the finger: it takes every touch from its children, moves by the finger's
 * change in screen position, and never goes above boundsTop.
 */
package sx.control

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * 可拖动的悬浮窗：拖动时跟随手指，不会高于 boundsTop
 */
class FloatDragLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) {
    private var boundsTop = 0F
    private var lastX = 0F
    private var lastY = 0F

    fun setBoundsTop(top: Float) {
        boundsTop = top
    }

    fun moveTo(x: Float, y: Float) {
        this.x = x
        this.y = y.coerceAtLeast(boundsTop)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A down only records rawX/rawY, so dragging starts without a jump; raw screen coordinates
        // don't shift as the view itself moves.
        if (event.actionMasked == MotionEvent.ACTION_MOVE) moveTo(x + event.rawX - lastX, y + event.rawY - lastY)
        lastX = event.rawX
        lastY = event.rawY
        return true
    }
}
