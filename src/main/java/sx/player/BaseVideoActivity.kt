/*
 * An abstract base activity that ties a GSY video player, supplied by the subclass through
 * getVideoPlayer, to the activity lifecycle. init has to run first: it builds orientationUtils,
 * sets up the player controls and registers this class as the player's callback and progress
 * listener. onPause and onResume pause and resume playback only when auto-pause is on and the
 * pause did not come from exiting. onPrepared stamps the first start time once and calls the
 * subclass hooks. onBackPressed leaves fullscreen first unless protection is on; otherwise it
 * returns progress and duration and reports the play span, and onDestroy releases the player and
 * all videos.
 */
package sx.player

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import sx.base.BaseViewModel
import app.base.ext.get16x9Height
import app.base.ext.setInvisible
import app.base.ext.lastTime
import app.base.ext.show
import app.wechat.StatusBarHelper
import sx.common.base.BaseActivity
import sx.player.view.LivePlayerView
import sx.player.view.VideoPlayerView

abstract class BaseVideoActivity<VM : BaseViewModel, P: GSYBaseVideoPlayer> : BaseActivity<VM>(), VideoAllCallBack, GSYVideoProgressListener {
    /**
     * Set only when pausePlayback actually paused a playing video; resumePlayback reads it and
     * then clears it, so it restarts only playback that this class paused.
     */
    private var wasPlayingBeforePause = false
    /**
     * Set by finish and onBackPressed so that the onPause that follows during teardown skips the
     * auto-pause logic.
     */
    private var isExiting = false
    /**
     * Pairs onPause with onResume, so resumePlayback runs only after onPause has gone through the
     * pause path.
     */
    private var isPausedByActivity = false
    /**
     * 0 means playback has not started yet; onPrepared stamps it once, and recordPlayDuration
     * receives this first start time.
     */
    private var playStartTime = 0L
    /**
     * These three fields are read only through the open is...Enabled methods, so subclasses change
     * the behavior by overriding those methods.
     */
    private val returnResult: Boolean = true //返回时是否将播放进度回传给上一页，默认为是
    private var protectVideo: Boolean = false //为true时返回不先退出全屏
    private var autoPause: Boolean = false//在后台自动暂停播放，默认关闭

    /**
     * Assigned only in init when a player exists; the lifecycle and back handlers below read it
     * directly.
     */
    protected lateinit var orientationUtils: OrientationUtils

    /**
     * 是否保护播放视频
     */
    protected open fun isProtectVideoEnabled() = protectVideo

    /**
     * 是否自动暂停
     */
    protected open fun isAutoPauseEnabled() = autoPause

    /**
     * 返回时是否将观看进度回传给上一页
     */
    protected open fun isReturnResultEnabled() = returnResult

    /**
     * 首次播放
     */
    open fun onFirstPlay() {

    }

    /**
     * 首次播放时在 onFirstPlay 之后调用
     */
    open fun onPlayStarted() {
        //do nothing, reserved for subclass
    }

    /**
     * 记录播放时长
     */
    open fun recordPlayDuration(progress: Int, duration: Int, startTime: Long, endTime: Long) {
        //do nothing, reserved for subclass
    }

    @CallSuper
    protected open fun pausePlayback() {
        // Checks currentPlayer, which can be the fullscreen instance, and flags only a video that
        // is in the PLAYING state, so a paused or finished video is not resumed later.
        if (isAutoPauseEnabled()) {
            val current = getVideoPlayer()?.currentPlayer
            if (current != null && current.currentState == GSYVideoView.CURRENT_STATE_PLAYING) {
                current.onVideoPause()
                wasPlayingBeforePause = true
            }
        }
    }

    @CallSuper
    protected open fun resumePlayback() {
        // The flag is cleared in every case, so one resume never replays an older pause.
        if (isAutoPauseEnabled() && wasPlayingBeforePause) {
            val current = getVideoPlayer()?.currentPlayer
            current?.onVideoResume(false)
        }
        wasPlayingBeforePause = false
    }

    open fun String.checkStatusColor(root: View, @ColorInt color: Int) {
        length
    }

    abstract fun getVideoPlayer(): P?

    /**
     * 播放器窗口为16：9，需布局适配，子类如果有差异可重写该方法
     */
    open fun adjustLayoutForStatusBar() {
        // Replaces the layout params with full width and a height from get16x9Height, dropping any
        // earlier params on the player.
        getVideoPlayer()?.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, get16x9Height().toInt()
        )
    }

    /**
     * 进入全屏模式
     */
    open fun enterFullscreen() {
        val player = getVideoPlayer() ?: return
        // resolveByClick runs only when isLand is not 1; startWindowFullscreen is called in both
        // cases.
        if (orientationUtils.isLand != 1) {
            orientationUtils.resolveByClick()
        }
        player.startWindowFullscreen(this, true, true)
    }

    override fun finish() {
        // Marked before super.finish so the onPause that follows does not auto-pause.
        isExiting = true
        super.finish()
    }

    @CallSuper
    override fun init() {
        // A player is needed here. Otherwise orientationUtils is never assigned, and onPause,
        // onResume, onBackPressed and onQuitFullscreen use it without a check.
        val player = getVideoPlayer() ?: return
        adjustLayoutForStatusBar()

        orientationUtils = OrientationUtils(this, player)
        //不自动旋转屏幕
        orientationUtils.isEnable = false
        // Automatic rotation is off, so orientation changes only through resolveByClick in
        // enterFullscreen or through the player's onConfigurationChanged handling.
        orientationUtils.setRotateWithSystem(false)

        player.backButton?.apply {
            //防止快速重复点击
            setOnClickListener {
                val currentTime = System.currentTimeMillis()
                // Debounce: with the last accepted click at 1000 ms, a click at 1300 is ignored
                // and one at 1500 passes and updates lastTime.
                if (lastTime == 0L || currentTime - lastTime >= 500L) {
                    lastTime = currentTime
                    onBackPressed()
                }
            }
            show()
        }

        player.titleTextView?.setInvisible()

        // Uses the same 500 ms debounce as the back button before entering fullscreen.
        player.fullscreenButton?.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (lastTime == 0L || currentTime - lastTime >= 500L) {
                lastTime = currentTime
                enterFullscreen()
            }
        }
        //横切屏幕，点击左上角item退出全屏
        player.setBackFromFullScreenListener { onBackPressed() }

        //无WIFI状态不提示用户
        player.setNeedShowWifiTip(false)

        //设置多久无任何操作后自动隐藏控制栏
        player.setDismissControlTime(5000)

        //全屏时不保持设置的尺寸比例
        player.setAutoFullWithSize(false)

        //失去音频焦点时释放视频
        player.setReleaseWhenLossAudio(true)

        //不显示放大全屏动画效果
        player.setShowFullAnimation(false)

        //全屏时显示锁屏按钮
        player.setNeedLockFull(true)

        player.setIsTouchWiget(true)

        //不自动横屏
        player.setRotateViewAuto(false)

        player.setVideoAllCallBack(this@BaseVideoActivity)

        // One icon is used for both the shrink and the enlarge states.
        val imageRes = R.mipmap.icon_full
        player.setShrinkImageRes(imageRes)
        player.setEnlargeImageRes(imageRes)
        
        player.setGSYVideoProgressListener(this@BaseVideoActivity)
    }

    @CallSuper
    override fun onQuitFullscreen(url: String, vararg objects: Any) {
        // Subclasses that override onQuitFullscreen must call super so
        // orientationUtils.backToProtVideo still runs.
        orientationUtils.backToProtVideo()
    }

    @CallSuper
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // super runs first, so the configuration change is still handled when there is no player.
        val player = getVideoPlayer() ?: return
        //如果旋转了就全屏
        player.onConfigurationChanged(this@BaseVideoActivity, newConfig, orientationUtils, true, true)
    }

    override fun onBackPressed() {
        if (!isProtectVideoEnabled()) {
            // backToProtVideo runs before backFromWindowFull decides whether this press only
            // leaves fullscreen.
            orientationUtils.backToProtVideo()
            // When backFromWindowFull returns true, the back press stops here: no result is set and
            // the activity stays open. This check is skipped when video protection is enabled.
            if (GSYVideoManager.backFromWindowFull(this)) return
        }
        // Set before super.onBackPressed closes the activity, so its onPause skips auto-pause.
        isExiting = true

        getVideoPlayer()?.let { video ->
            val endTime = System.currentTimeMillis()
            val progress = video.gsyVideoManager.currentPosition.toInt()
            val duration = video.duration
            // Example: progress 12000 and duration 60000 set RESULT_OK with those two extras and
            // record the span; a progress of 0 sets no result and records nothing.
            if (progress > 0 && duration > 0) {
                if (isReturnResultEnabled()) {
                    Intent().apply {
                        putExtra("progress", progress)
                        putExtra("duration", duration)
                    }.run {
                        setResult(Activity.RESULT_OK, this)
                    }
                }
                // startTime is the first-prepared stamp, not the latest resume, so the span from
                // startTime to endTime includes any pauses.
                recordPlayDuration(progress, duration, playStartTime, endTime)
            }
        }

        super.onBackPressed()
    }

    override fun onDestroy() {
        getVideoPlayer()?.apply {
            // Hands the manager the listener returned by lastListener before the player is
            // released.
            gsyVideoManager.setListener(gsyVideoManager.lastListener())
            release()

            // Only these two view types get the extra releaseResources call; other player types
            // skip it.
            when (this) {
                is VideoPlayerView -> releaseResources()
                is LivePlayerView -> releaseResources()
            }

            orientationUtils.releaseListener()
        }

        // Runs whether or not a player exists, releasing every video the manager holds.
        GSYVideoManager.releaseAllVideos()

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Passes the paused state to orientationUtils before playback is considered.
        orientationUtils.setIsPause(true)
        // When exiting, playback is left alone and isPausedByActivity stays false, so onResume
        // will not resume.
        if (!isExiting) {
            isPausedByActivity = true
            pausePlayback()
        }
    }

    override fun onResume() {
        super.onResume()
        orientationUtils.setIsPause(false)
        if (isPausedByActivity) {
            isPausedByActivity = false
            resumePlayback()
        }
    }

    @CallSuper
    override fun onPrepared(url: String, vararg objects: Any?) {
        // Only the first onPrepared passes this check, so a later prepare does not rerun the
        // hooks; onFirstPlay always runs before onPlayStarted.
        if (playStartTime == 0L) {
            playStartTime = System.currentTimeMillis()
            onFirstPlay()
            onPlayStarted()
        }
    }

    override fun initWindow() {
        //状态栏样式
        StatusBarHelper.setTransparent(this)
        // Sets a semi-transparent black status bar over the transparent layout.
        StatusBarHelper.setStatusBarColor(this, Color.parseColor("#88000000"))
        StatusBarHelper.setLightMode(this)
    }

    /**
     * The callbacks from here down are empty so subclasses override only the ones they need;
     * onClickResume also requires super calls.
     */
    override fun onStartPrepared(url: String, vararg objects: Any?) {
    }

    override fun onClickStartIcon(url: String, vararg objects: Any?) {

    }

    override fun onClickStartError(url: String, vararg objects: Any?) {

    }

    override fun onClickStop(url: String, vararg objects: Any?) {

    }

    override fun onClickStopFullscreen(url: String, vararg objects: Any?) {

    }

    @CallSuper
    override fun onClickResume(url: String, vararg objects: Any?) {

    }

    override fun onClickResumeFullscreen(url: String, vararg objects: Any?) {

    }

    override fun onClickSeekbar(url: String, vararg objects: Any?) {

    }

    override fun onClickSeekbarFullscreen(url: String, vararg objects: Any?) {

    }

    override fun onAutoComplete(url: String, vararg objects: Any?) {

    }

    override fun onComplete(url: String, vararg objects: Any?) {

    }

    override fun onEnterFullscreen(url: String, vararg objects: Any?) {

    }

    override fun onQuitSmallWidget(url: String, vararg objects: Any?) {

    }

    override fun onEnterSmallWidget(url: String, vararg objects: Any?) {
    }

    override fun onTouchScreenSeekVolume(url: String, vararg objects: Any?) {

    }

    override fun onTouchScreenSeekPosition(url: String, vararg objects: Any?) {

    }

    override fun onTouchScreenSeekLight(url: String, vararg objects: Any?) {

    }

    override fun onPlayError(url: String, vararg objects: Any?) {

    }

    override fun onClickStartThumb(url: String, vararg objects: Any?) {

    }

    override fun onClickBlank(url: String, vararg objects: Any?) {

    }

    override fun onClickBlankFullscreen(url: String, vararg objects: Any?) {

    }

    /**
     * Progress updates are ignored here; subclasses can override to track position.
     */
    override fun onProgress(progress: Int, secProgress: Int, currentTime: Int, totalTime: Int) {

    }
}
