/*
 * Serves as the base for live screens that hold a player with two SurfaceViews. One surface fills
 * the player container and the other fills a movable overlay container. The layout sizes come from
 * VideoLayoutCalculator, using the source and target aspect ratios and the screen size. Pause and
 * resume are passed on to subclasses through onPlayerPaused and onPlayerResumed, except while the
 * activity is finishing. Actions posted through postAction run on the main looper and are dropped
 * in onDestroy.
 */
package sx.live.ui

import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.SurfaceView
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.alibaba.android.arouter.facade.annotation.Autowired

import app.wechat.StatusBarHelper

import sx.base.BaseViewModel
import sx.common.base.BaseActivity
import sx.common.bean.video.PlayParams
import sx.common.ext.isPositive
import sx.control.MediaController

import app.base.ext.findChild
import app.base.ext.getScreenHeight
import app.base.ext.getScreenWidth
import app.base.ext.keepScreenOn

import com.alibaba.android.arouter.launcher.ARouter

import videolayout.VideoLayoutCalculator

abstract class BaseLiveActivity<VM : BaseViewModel> : BaseActivity<VM>() {

    @Autowired(name = "play_params")
    @JvmField var playParams: PlayParams? = null

    protected var startTime = 0L
    protected var mediaController: MediaController? = null
    protected var mainSurface: SurfaceView? = null
    protected var subSurface: SurfaceView? = null

    /**
     * This is set before the activity leaves, so that onPause does not queue a resume that would
     * never be needed.
     */
    private var finishing = false
    private var resumePending = false
    /**
     * Both sizes must be positive before any layout work happens; the ratios are height divided by
     * width.
     */
    protected val sourceSize = PointF(0F, 0F)
    protected val targetSize = PointF(0F, 0F)
    /**
     * This keeps the last relative overlay position so that updateLayout can apply it again after
     * resizing.
     */
    protected val scale = PointF(1F, 1F)
    private val mainHandler = Handler(Looper.getMainLooper())

    abstract val rootLayout: ViewGroup

    abstract val playerContainer: ViewGroup

    abstract val overlayContainer: ViewGroup

    /**
     * Nothing happens unless both surfaces exist. Any SurfaceView already in the player container
     * is replaced, and the sub surface goes in at index 0 so that it sits beneath the container's
     * other children. The overlay container is then cleared and holds only the main surface.
     */
    protected fun attachPlayer() {
        val mainView = mainSurface ?: return
        val subView = subSurface ?: return
        mediaController?.setPlayMode(0)
        mediaController?.setPlayerAttached(true)
        playerContainer.run {
            findChild { it is SurfaceView }?.let { removeView(it) }
            addView(subView, 0, FrameLayout.LayoutParams(-1, -1))
        }
        overlayContainer.run {
            if (childCount > 0) removeAllViews()
            addView(mainView, FrameLayout.LayoutParams(-1, -1))
        }
    }

    /**
     * Even when this is called on the main thread, the action runs later, after the current
     * message has finished.
     */
    protected fun postAction(action: () -> Unit) {
        mainHandler.post { action() }
    }

    /**
     * This sizes the root, player and overlay containers from one calculation. It then calls
     * updateVideoPosition with the stored scale, so the overlay keeps its relative place inside
     * the new bounds.
     */
    protected fun updateLayout() {
        if (targetSize.isPositive && sourceSize.isPositive) {
            val screenWidth = getScreenWidth()
            val screenHeight = getScreenHeight()
            val sizes = VideoLayoutCalculator(
                screenWidth,
                screenHeight,
                sourceSize.y / sourceSize.x,
                targetSize.y / targetSize.x
            ).calculate()

            mediaController?.setVideoScale(sizes.videoScale)
            rootLayout.layoutParams = LinearLayout.LayoutParams(
                sizes.rootWidth.toInt(),
                sizes.rootHeight.toInt()
            )
            playerContainer.layoutParams = FrameLayout.LayoutParams(
                sizes.playerWidth.toInt(),
                sizes.playerHeight.toInt()
            ).apply { gravity = Gravity.CENTER }
            overlayContainer.layoutParams = FrameLayout.LayoutParams(
                sizes.overlayWidth.toInt(),
                sizes.overlayHeight.toInt()
            )
            updateVideoPosition(scale)
        }
    }

    protected fun updateVideoPosition(position: PointF) {
        scale.x = position.x
        scale.y = position.y
        if (targetSize.isPositive && sourceSize.isPositive) {
            val screenSizes = VideoLayoutCalculator(
                getScreenWidth(),
                getScreenHeight(),
                sourceSize.y / sourceSize.x,
                targetSize.y / targetSize.x
            ).calculate()
            val playerWidth = screenSizes.playerWidth
            val overlayWidth = screenSizes.overlayWidth
            val playerHeight = screenSizes.playerHeight
            val overlayHeight = screenSizes.overlayHeight
            // The overlay is offset by a fraction of the free space and then scaled by 100/80.
            // With a scale of 0.5, a player width of 1000 and an overlay width of 400, x is 300,
            // which becomes 375 once applied.
            val x = scale.x * (playerWidth - overlayWidth)
            var y = scale.y * (playerHeight - overlayHeight)

            y = y / 80f * 100f

            overlayContainer.apply {
                this.x = x / 80f * 100f
                this.y = y
            }
        }
    }

    override fun finish() {
        finishing = true
        super.finish()
    }

    override fun onBackPressed() {
        // When the player is full screen, Back only leaves full screen and the activity stays
        // open.
        if (mediaController?.isFullScreen() != true) {
            finishing = true
            super.onBackPressed()
        } else {
            mediaController?.exitFullScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        // Injection happens before super.onCreate, so playParams is already filled when the base
        // class's onCreate runs.
        ARouter.getInstance().inject(this)
        keepScreenOn()
        super<BaseActivity>.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super<BaseActivity>.onDestroy()
        // Callbacks posted through postAction are removed, so none of them runs after destruction.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super<BaseActivity>.onPause()
        // A resume is queued only when the pause is not part of finishing. onResume then calls
        // onPlayerResumed once and clears the flag.
        if (!finishing) {
            resumePending = true
            onPlayerPaused()
        }
    }

    override fun onResume() {
        super<BaseActivity>.onResume()
        if (resumePending) {
            resumePending = false
            onPlayerResumed()
        }
    }

    open fun onPlayerPaused() {}

    open fun onPlayerResumed() {}

    override fun initWindow() {
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setLightMode(this)
    }
}
