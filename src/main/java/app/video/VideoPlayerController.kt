/*
 * Carries out media-control callbacks. Playback calls go to the player and do nothing when it is
 * null, and downloads go to the shared downloader. switchSurface swaps which of the slide and
 * video views fills the main container.
 */
package app.video

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.baijiayun.videoplayer.IBJYVideoPlayer
import sx.common.bean.video.Video
import sx.common.download.BaiJiaDownloader
import sx.common.download.downloadFromActivity
import sx.control.MediaControlListener

/**
 * 视频控制器
 */
class VideoPlayerController(
    private val player: IBJYVideoPlayer?,
    private val activity: FragmentActivity,
    private val courseNo:String,
    private val video: Video,
    private val container: ViewGroup,
    private val smallContainer: ViewGroup,
    private val pptPlayer: View,
    private val videoPlayer: View,
) :
    MediaControlListener {


    override fun startDownload() {
        BaiJiaDownloader.getInstance().downloadFromActivity(activity,courseNo, video)
    }

    override fun setPlayRate(rate: Float) {
        player?.playRate = rate
    }

    override fun seekTo(position: Int) {
        // Integer division by 1000 truncates, so 65500 becomes 65 before the seek.
        player?.seek(position.div(1000))
    }

    override fun play() {
        player?.play()
    }

    override fun pause() {
        player?.pause()
    }


    override fun switchSurface(pptMain: Boolean) {
        // Both views are detached from both containers first, because Android throws when adding a
        // view that already has a parent.
        container.removeView(videoPlayer)
        container.removeView(pptPlayer)
        smallContainer.removeView(videoPlayer)
        smallContainer.removeView(pptPlayer)
        when (pptMain) {
            true -> {
                container.addView(pptPlayer, 0)
                smallContainer.addView(videoPlayer, 0)
            }
            false -> {
                container.addView(videoPlayer, 0)
                smallContainer.addView(pptPlayer, 0)
            }
        }
    }
}
