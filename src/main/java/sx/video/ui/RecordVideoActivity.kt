/*
 * Plays a recorded course video in fullscreen, resuming from the saved watch position and
 * preferring a downloaded copy over the remote url. init injects the play params, picks the source
 * with getVideoUrl, starts playback, registers itself as the player listener and adds the video
 * info fragment. Download clicks hand the video to SxDownloader, and first play and played spans
 * are forwarded to view models as records.
 */
package sx.video.ui

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.video_activity_video.*
import app.base.ext.getContextColor
import app.base.ext.logInfo
import sx.common.AppGlobal
import sx.common.bean.video.PlayParams
import sx.common.bean.video.Video
import sx.common.download.SxDownloader
import sx.common.download.downloadFromActivity
import sx.common.ext.navigateToFragment
import sx.common.room.AppDatabase
import sx.player.BaseVideoActivity
import sx.player.view.VideoPlayerView
import sx.video.R
import sx.video.vm.VideoViewModel
import listener.VideoPlayerListener

/**
 * 录播视频播放
 */
@Route(path = "/video/video")
class RecordVideoActivity : BaseVideoActivity<VideoViewModel, VideoPlayerView>(), VideoPlayerListener {

    override fun getLayoutId() = R.layout.video_activity_video

    private val isPlayerEnabled = true

    @JvmField
    @Autowired(name = "play_params")
    var playParams: PlayParams? = null

    override fun init() {
        super.init()
        ARouter.getInstance().inject(this)

        val params = playParams ?: return
        params.coverUrl?.let { coverUrl ->
            coverUrl.checkStatusColor(root_layout, getContextColor(R.color.background))
        }
        val video = params.video ?: return

        video_player?.apply {
            setIsShowFullBtn(false)
            setIsShowSpeedBtn(true)

            // getVideoUrl also decides whether the download button shows, depending on which
            // source it picks.
            val videoUrl = getVideoUrl(video)
            // setUp runs even for a null or empty url, but playback only starts for a non-empty
            // one.
            setUp(videoUrl, false, null, "")
            if (!videoUrl.isNullOrEmpty()) {
                // A seek happens only when the saved position lies within 1..duration. For
                // example, 120 of 600 seeks to 120, while 0 or a value past the end starts from
                // the beginning.
                if (1 <= video.watchSchedule && video.watchSchedule <= video.duration) {
                    ("seek: " + video.watchSchedule + "/" + video.duration).logInfo()
                    setSeekOnStart(video.watchSchedule.toLong())
                }
                startPlayLogic()
            }
            playerListener = this@RecordVideoActivity

            // Fullscreen is entered whether or not playback started.
            enterFullscreen()
        }

        supportFragmentManager.beginTransaction().add(
            R.id.fragment_container,
            navigateToFragment("/video/video_info") {
                withParcelable("video", video)
            },
            "/video/video_info"
        ).commitAllowingStateLoss()
    }

    override fun getVideoPlayer(): VideoPlayerView? {
        return video_player
    }

    // Prefers the downloaded local file (download state 5) over the remote url
    private fun getVideoUrl(video: Video): String? {
        val fileUrl: String?

        val info = AppDatabase.getInstance().fileDao().get(video.dutyId)
        // A missing record, any state other than 5, or an empty path falls back to the remote url
        // and shows the download button. Otherwise the local file path is played and the button is
        // hidden.
        if (info == null || info.downloadState != 5 || info.filePath.isNullOrEmpty()) {
            video_player.setIsShowDownloadBtn(true)
            fileUrl = video.fileUrl
        } else {
            video_player.setIsShowDownloadBtn(false)
            fileUrl = info.filePath
        }

        return fileUrl
    }

    override fun isProtectVideoEnabled(): Boolean {
        return isPlayerEnabled
    }

    override fun onDownloadClick() {
        val video = playParams?.video ?: return
        SxDownloader.getInstance().downloadFromActivity(this, playParams!!.courseNo, video)
    }

    override fun onMoreClick() {
    }

    override fun onFirstPlay() {
        viewModel.recordFirstPlay(
            playParams?.courseNo,
            playParams?.video?.dutyId
        )
    }

    override fun recordPlayDuration(position: Int, duration: Int, startTime: Long, endTime: Long) {
        // This is the same record call as the trial activity, except that the flag passed here is
        // false instead of true.
        AppGlobal.viewModel?.insertPlayRecord(
            playParams?.courseNo,
            playParams?.video?.dutyId,
            3,
            false,
            startTime,
            endTime,
            position,
            duration
        )
    }

}
