/*
 * Provides a SmartRefreshLayout header that shows the app icon centred in a 50dp-high area and
 * spins it while a refresh runs. onStateChanged shows the icon when a pull starts and stops and
 * hides it when the state returns to None, and onStartAnimator starts the rotation. The remaining
 * callbacks are intentionally empty.
 */
package sx.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.util.SmartUtil
import app.base.ext.hide
import app.base.ext.show
import app.base.ext.viewDpToPx
import sx.common.R

class RefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
), com.scwang.smart.refresh.layout.api.RefreshHeader {
    private val logoView: ImageView = ImageView(context)

    /**
     * One full turn every 800 ms around the icon's centre, repeating until onStateChanged clears
     * it.
     */
    private val rotateAnimation =
        RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 800L
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }

    private fun initView() {
        logoView.setImageResource(R.mipmap.ic_launcher)
        // The icon is a 30dp square, centred, with a 5dp top margin.
        val lp = LayoutParams(viewDpToPx(30), viewDpToPx(30)).apply {
            gravity = Gravity.CENTER
            topMargin = this@RefreshHeader.viewDpToPx(5)
        }
        addView(logoView, lp)
        minimumHeight = SmartUtil.dp2px(50f)
    }

    init {
        initView()
    }

    override fun getView(): View = this

    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    /**
     * Supplied colours are ignored; the icon keeps its own appearance.
     */
    override fun setPrimaryColors(@ColorInt vararg colors: Int) {
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    override fun onStartAnimator(layout: RefreshLayout, height: Int, maxDragHeight: Int) {
        // Rotation starts when the layout begins the refresh animation, not while the user is
        // still dragging.
        logoView.startAnimation(rotateAnimation)
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        // The returned value is the delay in milliseconds the layout waits before closing the
        // header, whether or not the refresh succeeded.
        return 500
    }

    /**
     * Horizontal drag is reported as unsupported, which is why onHorizontalDrag does nothing.
     */
    override fun isSupportHorizontalDrag(): Boolean = false

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        // Other states leave visibility unchanged. On None the animation is cleared before hiding,
        // so the next pull shows a still icon.
        if (newState == RefreshState.PullDownToRefresh) {
            logoView.show()
        } else if (newState == RefreshState.None) {
            logoView.clearAnimation()
            logoView.hide()
        }
    }
}
