/*
 * Floats images up from the bottom centre of the frame. Each spawned image pops in to full size
 * and opacity, then drifts to a random point on the top edge along a random cubic Bezier curve
 * while fading out. setImages must run first to supply the image ids and size, and onMeasure must
 * have recorded the width and height every path is built from. Each image and its AnimatorSet stay
 * paired in a RecycledChild. When the move finishes, the image is removed and the child goes onto
 * a free list capped at 20, which spawnChild draws from first.
 */
package sx.common.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import java.util.Random

class FlutterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * A node of a singly linked free list; next links pooled children and is cleared when a child
     * is taken out.
     */
    private inner class RecycledChild(
        val image: ImageView,
        var animator: AnimatorSet?,
        var next: RecycledChild?
    )

    private var recycled: RecycledChild? = null
    private var recycledCount = 0

    private var imageParams: LayoutParams? = null
    private var imageSize = 0

    private val imageResIds = mutableListOf<Int>()
    private val interpolators = mutableListOf<Interpolator>()
    private var random = Random()

    private var viewHeight = 0
    private var viewWidth = 0

    init {
        interpolators.apply {
            add(LinearInterpolator())
            add(AccelerateDecelerateInterpolator())
            add(AccelerateInterpolator())
            add(DecelerateInterpolator())
        }

        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Computes a cubic Bezier point with weights (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3. At
     * fraction 0.5 these are 0.125, 0.375, 0.375 and 0.125. So with start x 180, control xs 0 and
     * 360 and end x 100, x = 22.5 + 0 + 135 + 12.5 = 170. A new PointF is returned every frame.
     */
    private inner class BezierEvaluator(
        private val controlPoint1: PointF,
        private val controlPoint2: PointF
    ) : TypeEvaluator<PointF> {

        override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
            val pointF = PointF()
            pointF.x = (1 - fraction) * (1 - fraction) * (1 - fraction) * startValue.x +
                    3 * controlPoint1.x * fraction * (1 - fraction) * (1 - fraction) +
                    3 * controlPoint2.x * fraction * fraction * (1 - fraction) +
                    endValue.x * fraction * fraction * fraction
            pointF.y = (1 - fraction) * (1 - fraction) * (1 - fraction) * startValue.y +
                    3 * controlPoint1.y * fraction * (1 - fraction) * (1 - fraction) +
                    3 * controlPoint2.y * fraction * fraction * (1 - fraction) +
                    endValue.y * fraction * fraction * fraction
            return pointF
        }
    }

    /**
     * The start point is bottom centre: with width 400 and imageSize 40, x = 200 - 20 = 180 and y
     * = height - 40. The first control point gets a y in the top half and the second one in the
     * bottom half. All random x values lie in [0, width - imageSize), so width must exceed
     * imageSize and height must be at least 2, or Random.nextInt throws.
     */
    private fun createMoveAnimator(child: RecycledChild): ValueAnimator {
        var initSx = viewWidth / 2f
        var initSy: Float
        initSx -= imageSize / 2f
        initSy = viewHeight.toFloat() - imageSize

        // The position is set when the animator is built, not when it starts, and the end listener
        // puts the image back at this same point for reuse.
        child.image.x = initSx
        child.image.y = initSy
        child.image.alpha = 1f

        val startPoint = PointF(initSx, initSy)
        val controlPoint1 = PointF(
            random.nextInt(viewWidth - imageSize).toFloat(),
            random.nextInt(viewHeight / 2).toFloat()
        )
        val controlPoint2 = PointF(
            random.nextInt(viewWidth - imageSize).toFloat(),
            random.nextInt(viewHeight / 2).toFloat() + viewHeight / 2f
        )
        val endPoint = PointF(random.nextInt(viewWidth - imageSize).toFloat(), 0f)

        val translateAnimation = ValueAnimator.ofObject(
            BezierEvaluator(controlPoint1, controlPoint2),
            startPoint,
            endPoint
        )
        translateAnimation.addUpdateListener {
            val point = it.animatedValue as PointF
            child.image.x = point.x
            child.image.y = point.y
            // animatedFraction is the interpolated fraction, so the fade follows the same easing
            // as the movement and reaches zero at the top edge.
            child.image.alpha = 1f - it.animatedFraction
        }
        translateAnimation.addListener(
            object : Animator.AnimatorListener {
                // Only a finished run removes and recycles the child; the other callbacks do
                // nothing.
                override fun onAnimationEnd(p0: Animator) {
                    removeView(child.image)
                    child.image.x = startPoint.x
                    child.image.y = startPoint.y
                    recycleChild(child)
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }

                override fun onAnimationStart(p0: Animator) {
                }

            }
        )
        translateAnimation.setTarget(child.image)
        // The index runs from 0 to 3, picking one of the four interpolators added in init.
        translateAnimation.interpolator = interpolators[random.nextInt(4)]
        translateAnimation.duration = 2000
        return translateAnimation
    }

    /**
     * Plays the 500 ms alpha 0.3→1 and scale 0.2→1 together, then the 2000 ms move. The path and
     * interpolator are fixed here, so a child that keeps this set replays the same path on every
     * reuse.
     */
    private fun createEnterAnimator(child: RecycledChild): AnimatorSet {
        //设置动画，先出现，然后移动并消失
        //渐变透明度动画效果
        val alphaInAnimator =
            ObjectAnimator.ofFloat(child.image, "alpha", 0.3f, 1f) //透明度动画
        val scaleXAnimator = ObjectAnimator.ofFloat(
            child.image,
            "scaleX",
            0.2f,
            1f
        )
        val scaleYAnimator = ObjectAnimator.ofFloat(
            child.image,
            "scaleY",
            0.2f,
            1f
        )

        val set = AnimatorSet()
        val inSet = AnimatorSet()
        inSet.playTogether(alphaInAnimator, scaleXAnimator, scaleYAnimator)

        inSet.duration = 500
        set.playSequentially(inSet, createMoveAnimator(child))
        return set
    }

    /**
     * Pops the head of the free list, or builds a fresh child with no animator when the list is
     * empty.
     */
    private fun obtainChild(): RecycledChild {
        val child = recycled
        if (child != null) {
            recycled = child.next
            child.next = null
            recycledCount--
            return child
        }
        return RecycledChild(ImageView(context), null, null)
    }

    private fun recycleChild(child: RecycledChild) {
        // Once 20 children are pooled, any further child is not linked in, and it is left to
        // garbage collection with its ImageView and animator.
        if (recycledCount < 20) {
            child.next = recycled
            recycled = child
            recycledCount++
        }
    }

    fun spawnChild() {
        val child = obtainChild()
        // An empty id list makes nextInt(0) throw.
        child.image.setImageResource(imageResIds[random.nextInt(imageResIds.size)])
        // Every child shares the single LayoutParams instance built by setImages, anchored at the
        // bottom centre.
        child.image.layoutParams = imageParams
        addView(child.image)

        child.image.clearAnimation()

        // The animator set is built only on a child's first use and is reused after that.
        if (child.animator == null)
            child.animator = createEnterAnimator(child)
        child.animator?.start()
    }


    /**
     * Ids accumulate across calls, while the size and the shared LayoutParams are replaced each
     * time; size is passed straight to LayoutParams as pixels.
     */
    fun setImages(size: Int, vararg images: Int) {
        imageSize = size
        imageResIds.addAll(images.toList())

        imageParams = LayoutParams(size, size).apply {
            gravity = Gravity.CENTER or Gravity.BOTTOM
        }
    }

    /**
     * Stores the measured size on every measure pass, and each new animator reads these values.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        viewWidth = measuredWidth
        viewHeight = measuredHeight
    }
}
