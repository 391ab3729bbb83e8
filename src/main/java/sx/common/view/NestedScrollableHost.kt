/*
 * Wraps a single scrollable child placed inside a ViewPager2 so drags along the pager's axis go to
 * the child while it can still scroll that way, and to the pager otherwise. The decision is made
 * during touch interception by toggling requestDisallowInterceptTouchEvent on the parent. Touches
 * pass through untouched when there is no ancestor pager or the child cannot scroll along the
 * pager's axis at all.
 */
package sx.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.absoluteValue

class NestedScrollableHost @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /**
     * System touch slop in pixels; moves below it leave the current decision unchanged.
     */
    private var touchSlop = 0
    private var startX = 0f
    private var startY = 0f

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    private fun getParentViewPager(): ViewPager2? {
        // Walks up the ancestors to the nearest ViewPager2 and returns null when there is none.
        var v: View? = parent as? View
        while (v != null && v !is ViewPager2) {
            v = v.parent as? View
        }
        return v as? ViewPager2
    }

    private fun getChild(): View? {
        return if (childCount > 0) getChildAt(0) else null
    }

    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // The sign is flipped because a finger moving by a positive delta scrolls content toward
        // its start: delta 30 gives direction -1, which checks canScrollHorizontally(-1).
        val direction = -Math.signum(delta).toInt()
        return when (orientation) {
            // 0 and 1 match ViewPager2's horizontal and vertical orientation constants. A missing
            // child counts as unable to scroll.
            0 -> getChild()?.canScrollHorizontally(direction) ?: false
            1 -> getChild()?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleInterceptTouchEvent(e)
        // The result is always FrameLayout's own; this view only changes whether ancestors may
        // intercept.
        return super.onInterceptTouchEvent(e)
    }

    private fun handleInterceptTouchEvent(ev: MotionEvent) {
        var orientation = getParentViewPager()?.orientation ?: return

        // Early return if child can't scroll in same direction as parent
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
            return
        }

        if (ev.action == MotionEvent.ACTION_DOWN) {
            startX = ev.x
            startY = ev.y
            // On down, ancestors are blocked until a move shows which way the gesture goes.
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (ev.action == MotionEvent.ACTION_MOVE) {
            val dx = ev.x - startX
            val dy = ev.y - startY
            val isHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

            // Movement along the pager's axis counts only half
            val scaledDx = dx.absoluteValue * if (isHorizontal) .5f else 1f
            val scaledDy = dy.absoluteValue * if (isHorizontal) 1f else .5f

            // Example with a horizontal pager and a slop of 8: dx 40, dy 15 gives 20 against 15,
            // which is parallel, so the child is asked about dx 40. With dy 25 the gesture counts
            // as perpendicular instead.
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                // True when the dominant axis crosses the pager's axis, for either orientation.
                if (isHorizontal == (scaledDy > scaledDx)) {
                    // Gesture is perpendicular, allow all parents to intercept
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // Gesture is parallel, query child if movement in that direction is possible
                    if (canChildScroll(orientation, if (isHorizontal) dx else dy)) {
                        // Child can scroll, disallow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // Child cannot scroll, allow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }
}
