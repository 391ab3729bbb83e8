/*
 * Plays a trial recorded video in fullscreen, with the video info fragment added below it. ARouter
 * injects the play params in init, which then configures the player, adds the fragment, applies
 * the trial length and enters fullscreen. The player reports first play and played spans, and
 * these are forwarded to view models as records. A completion flag set through
 * FreeVideoCompletedListener decides whether the player's end panel shows when fullscreen is
 * entered or left; its buttons either finish the activity or go back.
 */
package sx.video.ui

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import kotlinx.android.synthetic.main.video_activity_free_video.*
import app.base.ext.getContextColor
import app.base.ext.setVisibleOrGone
import sx.common.AppGlobal
import sx.common.bean.video.PlayParams
import sx.common.ext.navigateToFragment
import sx.player.BaseVideoActivity
import sx.player.view.FreeVideoPlayerView
import sx.video.R
import sx.video.vm.VideoViewModel
import listener.FreeVideoCompletedListener

/**
 * 录播视频播放（试听）
 */
@Route(path = "/video/free_video")
class FreeRecordVideoActivity : BaseVideoActivity<VideoViewModel, FreeVideoPlayerView>(), FreeVideoCompletedListener {

    override fun getLayoutId() = R.layout.video_activity_free_video

    /**
     * Always true; this is the value isProtectVideoEnabled returns.
     */
    private val isPlayerEnabled = true
    /**
     * Set by onFreeVideoCompleted and read by setCoverVisible to show or hide the end panel.
     */
    private var isVideoCompleted = false

    @JvmField
    @Autowired(name = "play_params")
    var playParams: PlayParams? = null

    override fun init() {
        super.init()
        // Injecting after super.init fills playParams before it is read; missing params or a
        // missing video end init early, so the player is never set up.
        ARouter.getInstance().inject(this)

        val params = playParams ?: return
        params.coverUrl?.let { coverUrl ->
            coverUrl.checkStatusColor(root_layout, getContextColor(R.color.background))
        }
        val video = params.video ?: return

        video_player?.apply {
            setIsShowFullBtn(false)
            setIsShowSpeedBtn(true)

            with(video) {
                // Only a non-empty url registers the completion listener and starts playback;
                // otherwise the player is left idle.
                if (fileUrl?.isNotEmpty() == true) {
                    setFreeVideoCompletedListener(this@FreeRecordVideoActivity)

                    setUp(fileUrl, false, null, fileName)
                    startPlayLogic()
                }
            }
        }

        // commitAllowingStateLoss lets the fragment be added even if the activity state has
        // already been saved.
        supportFragmentManager.beginTransaction().add(
            R.id.fragment_container,
            navigateToFragment("/video/video_info") {
                withParcelable("video", video)
            },
            "/video/video_info"
        ).commitAllowingStateLoss()


        // 设置试听时间
        video.tryLength?.let {
            // tryLength is treated as minutes: a value of 3 gives 3*60*1000 = 180000 ms of free
            // play, while zero or a negative value leaves freeDuration unchanged.
            if (it.toInt() > 0) {
                video_player?.freeDuration = it.toInt() * 60 * 1000
            }
        }

        enterFullscreen()
    }

    override fun getVideoPlayer(): FreeVideoPlayerView? {
        return video_player
    }

    override fun isProtectVideoEnabled(): Boolean {
        return isPlayerEnabled
    }

    override fun onFirstPlay() {
        viewModel.recordFirstPlay(
            playParams?.courseNo,
            playParams?.video?.dutyId
        )
    }

    override fun recordPlayDuration(position: Int, duration: Int, startTime: Long, endTime: Long) {
        // This is the same record call as RecordVideoActivity, except that the flag passed here is
        // true instead of false.
        AppGlobal.viewModel?.insertPlayRecord(
            playParams?.courseNo,
            playParams?.video?.dutyId,
            3,
            true,
            startTime,
            endTime,
            position,
            duration
        )
    }

    override fun onEndEnter() {
        finish()
    }

    override fun onEndBack() {
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the base back handling, the inline player's end panel is synced with the
        // completion flag.
        setCoverVisible(false)
    }

    override fun enterFullscreen() {
        super.enterFullscreen()
        // The fullscreen player is a separate view, so its end panel is updated through the lookup
        // in setCoverVisible.
        setCoverVisible(true)
    }

    // 视频播放结束
    override fun onFreeVideoCompleted() {
        this.isVideoCompleted = true
    }

    private fun setCoverVisible(fullscreen: Boolean) {
        if (fullscreen) {
            val videoPlayer = findViewById<GSYBaseVideoPlayer>(
                GSYVideoManager.FULLSCREEN_ID
            )
            // The type check skips a fullscreen view that is missing or of another type.
            if (videoPlayer is FreeVideoPlayerView) {
                videoPlayer.endContainer?.setVisibleOrGone(isVideoCompleted)
            }
        } else {
            getVideoPlayer()?.endContainer?.setVisibleOrGone(isVideoCompleted)
        }
    }

}
