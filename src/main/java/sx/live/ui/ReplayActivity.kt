/*
 * Shows a recorded session at the route /sx_live/replay, with a title, a like count, a video
 * player and a single chat page. Room info is requested when the video has a non-empty room id.
 * When the observed result arrives, it fills the header and starts the player. The player plays a
 * downloaded local file when one is recorded as complete, and the room's remote playback URL
 * otherwise. Playback progress, the first play and watched spans are forwarded to view models.
 */
package sx.live.ui

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.live_activity_replay.*

import sx.common.AppGlobal
import sx.common.bean.video.PlayParams
import sx.common.bean.video.SxRoomInfo
import sx.common.download.SxDownloader
import sx.common.download.downloadFromActivity
import sx.common.ext.navigateToFragment
import sx.common.room.AppDatabase
import sx.live.R
import sx.live.vm.ReplayViewModel
import sx.player.BaseVideoActivity
import sx.player.view.VideoPlayerView

import listener.VideoPlayerListener

import com.alibaba.android.arouter.launcher.ARouter

import app.base.ext.getContextColor
import app.wechat.StatusBarHelper

@Route(path = "/sx_live/replay")
class ReplayActivity : BaseVideoActivity<ReplayViewModel, VideoPlayerView>(), VideoPlayerListener {

    @Autowired(name = "play_params")
    @JvmField var playParams: PlayParams? = null

    override fun getLayoutId() = R.layout.live_activity_replay

    override fun init() {
        super.init()

        ARouter.getInstance().inject(this)

        // A cover URL from the launch params is used to set the status bar colour against the root
        // layout.
        playParams?.coverUrl?.let {
            it.checkStatusColor(root_layout, getContextColor(R.color.background))
        }

        tv_title.text = playParams?.video?.dutyName

        // The pager holds exactly one page, the fragment reached through the /sx_live/replay_chat
        // route.
        view_pager?.adapter = object : FragmentStateAdapter(this) {

            override fun getItemCount(): Int {
                return 1
            }

            override fun createFragment(position: Int): Fragment {
                return navigateToFragment("/sx_live/replay_chat")
            }
        }

        observeRoomInfo()

        // No query is made when the room id is null or empty, so the header and the player stay
        // unbound.
        playParams?.video?.roomId?.takeIf { it.isNotEmpty() }?.let(viewModel::queryRoomInfo)
    }

    private fun observeRoomInfo() {
        viewModel.roomInfo.observe(this) {
            it?.run {
                bindHeader(this)
                bindPlayer(this)
            }
        }
    }

    /** 头部 */
    private fun bindHeader(room: SxRoomInfo) {
        // The cover URL from the server replaces the one passed in playParams.
        playParams?.coverUrl = room.coverUrl

        tv_like_count.text = "本场点赞：${room.cacheUpvote}"
    }

    /** 视频播放器 */
    private fun bindPlayer(room: SxRoomInfo) {
        findViewById<VideoPlayerView>(R.id.video_player)?.let { player ->
            player.setIsShowSpeedBtn(true)
            player.playerListener = this

            playParams?.video?.let { video ->
                val info = AppDatabase.getInstance().fileDao().get(video.dutyId)
                // The local file is used only when the database row exists, has downloadState 5
                // and has a non-empty path. In that case the download button is hidden; otherwise
                // the remote URL is used and the button is shown.
                val playUrl = if (info != null && info.downloadState == 5 && info.filePath.isNullOrEmpty().not()) {
                    player.setIsShowDownloadBtn(false)

                    info.filePath
                } else {
                    player.setIsShowDownloadBtn(true)

                    room.recordJobGetRespVO?.playUrl
                }
                player.setUp(playUrl, false, null, "")
                // Playback starts only when the URL is non-empty. A saved position is sought to
                // only when it lies between 1 and duration inclusive: a watchSchedule of 120 with
                // a duration of 3600 seeks to 120, while 0 starts from the beginning.
                if (playUrl.isNullOrEmpty().not()) {
                    video.apply {
                        if (watchSchedule >= 1 && watchSchedule <= duration) {
                            player.setSeekOnStart(watchSchedule.toLong())
                        }
                        player.startPlayLogic()
                    }
                }
            }
        }
    }

    override fun onProgress(progress: Int, secondProgress: Int, currentPosition: Int, duration: Int) {
        // Only the current position is published to the view model's onProgress; the other values
        // are ignored.
        viewModel.onProgress.value = currentPosition
    }

    override fun onFirstPlay() {
        viewModel.insertStartPlayRecord(playParams?.courseNo, playParams?.video?.dutyId)
    }

    override fun recordPlayDuration(
        startProgress: Int,
        endProgress: Int,
        startTime: Long,
        stopTime: Long
    ) {
        // The shared global view model stores each watched span, with start and stop times and
        // progress, along with the constant 2 and false.
        AppGlobal.viewModel?.insertPlayRecord(
            playParams?.courseNo,
            playParams?.video?.dutyId,
            2,
            false,
            startTime,
            stopTime,
            startProgress,
            endProgress,
        )
    }

    override fun getVideoPlayer(): VideoPlayerView = findViewById(R.id.video_player)

    override fun initWindow() {
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setLightMode(this)
    }

    override fun onMoreClick() {
    }

    override fun onDownloadClick() {
        // A download starts only once room info has loaded. The video's fileUrl is set to the
        // remote playback URL before it is handed to the downloader.
        playParams?.video?.let { video ->
            viewModel.roomInfo.value?.let { room ->
                video.fileUrl = room.recordJobGetRespVO?.playUrl
                SxDownloader.getInstance().downloadFromActivity(this, playParams!!.courseNo, video)
            }
        }
    }
}
