/*
 * Plays a recorded class replay. init reads the routed play parameters, sizes the video container,
 * creates the playback room, builds the player, binds the player and the document view to the
 * room, wraps them in a MediaController, then enters the room and streams chat into the view
 * model. The player and room report back through the launch, playing-time and status listeners
 * implemented here, and these drive the controller's loading, prepared, playing and progress
 * states. startTimeMillis is set on the first initialized status and, with the controller's
 * position and duration, goes into the play record sent from onDestroy.
 */
package sx.baiJia.ui

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.playback.PBRoom
import com.baijiayun.playback.context.LPError
import com.baijiayun.playback.mocklive.LPLaunchListener
import com.baijiayun.playback.ppt.PPTView
import com.baijiayun.videoplayer.IBJYVideoPlayer
import com.baijiayun.videoplayer.VideoPlayerFactory
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener
import com.baijiayun.videoplayer.player.PlayerStatus
import com.baijiayun.videoplayer.widget.BJYPlayerView
import com.google.android.material.tabs.TabLayout
import app.mainthread.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.video.createPlaybackRoom
import app.video.VideoPlayerController
import app.wechat.StatusBarHelper
import sx.baiJia.R
import sx.baiJia.vm.ReplayViewModel
import app.base.ext.dpToPx
import app.base.ext.get16x9Height
import app.base.ext.getScreenWidth
import app.base.ext.getStatusBarHeight
import app.base.ext.init
import app.base.ext.isPortrait
import app.base.ext.logWithTag
import app.base.ext.setupPager
import sx.common.AppGlobal
import sx.common.base.BaseActivity
import sx.common.bean.video.PlayParams
import sx.common.ext.navigateToFragment
import sx.common.util.AppCache
import sx.control.Controller
import sx.control.FloatDragLayout
import sx.control.MediaController

/**
 *百家云 回放
 */
@Route(path = "/live/bj_replay")
class ReplayActivity : BaseActivity<ReplayViewModel>(),
    LPLaunchListener,
    OnPlayingTimeChangeListener,
    OnPlayerStatusChangeListener {

    override fun getLayoutId(): Int = R.layout.bj_activity_replay_layout

    @JvmField
    @Autowired(name = "play_params")
    var playParams: PlayParams? = null

    private var player: IBJYVideoPlayer? = null
    private var room: PBRoom? = null
    private var mediaController: MediaController? = null
    /**
     * Stays zero until the player first reaches STATE_INITIALIZED; the zero check there makes the
     * start report fire only once, and onDestroy sends whatever value it holds, so it sends 0 if
     * playback never initialized.
     */
    private var startTimeMillis = 0L

    private val tabTitles = listOf("聊天室")
    private val disposables = ArrayList<Disposable>()

    // View 缓存
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Main-thread handler for deferred float-window repositioning; onDestroy drops its pending
     * posts.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Does nothing when room is null. Enters the room with this activity as launch listener,
     * publishes the chat expressions, and forwards chat lists on the main thread; the subscription
     * is kept so onDestroy can dispose it.
     */
    private fun enterRoomAndSubscribeChat() {
        room?.apply {
            enterRoom(this@ReplayActivity) // 进入房间
            // 设置表情数据
            viewModel.chatData.value = chatVM?.expressions
            // 订阅聊天列表更新
            chatVM?.observableOfNotifyDataChange
                ?.observeOn(AndroidSchedulers.getMainThread())
                ?.subscribe { list ->
                    if (!list.isNullOrEmpty()) {
                        // Null or empty lists are skipped, so the last non-empty list stays shown.
                        viewModel.messages.value = list
                    }
                }?.let { disposables.add(it) }
        }
    }

    /**
     * The built player has background audio and breakpoint resume on and looping off, and is tied
     * to the activity lifecycle; registering this activity routes time and status callbacks to
     * onPlayingTimeChange and onStatusChange.
     */
    private fun initPlayer() {
        player = VideoPlayerFactory.Builder()
            .setContext(this@ReplayActivity)
            .setSupportBackgroundAudio(true)
            .setSupportBreakPointPlay(true)
            .setSupportLooping(false)
            .setLifecycle(lifecycle)
            .build().apply {
                // The display name falls back to the cellphone number when no user name is cached.
                setUserInfo(AppCache.userName ?: AppCache.cellphone, AppCache.userId)
                bindPlayerView(findViewCached<BJYPlayerView>(R.id.player_view))
                addOnPlayingTimeChangeListener(this@ReplayActivity)
                addOnPlayerStatusChangeListener(this@ReplayActivity)
            }
    }

    /**
     * Must run after initPlayer, because it hands the current player to the room; the document
     * view attaches to the same room.
     */
    private fun bindRoom(room: PBRoom) {
        room.bindPlayer(player)
        findViewCached<PPTView>(R.id.ppt_view)?.apply {
            attachRoom(room)
        }
    }

    /**
     * Places the floating window 120 dp in from the right screen edge, for example 1080 - 360 =
     * 720 px on a 1080 px screen at 3x density. In portrait the top is the status bar height plus
     * the video container height, so the window sits below the video; in landscape it is a fixed
     * 48 dp.
     */
    private fun adjustFloatViewPosition(activity: ReplayActivity) {
        val marginRight = activity.getScreenWidth() - activity.dpToPx(120).toFloat()
        val marginTop = if (activity.isPortrait()) activity.getStatusBarHeight().toFloat() + activity.findViewCached<FrameLayout>(R.id.container)!!.height else activity.dpToPx(48).toFloat()
        activity.findViewCached<FloatDragLayout>(R.id.float_View)!!.moveTo(marginRight, marginTop)
    }

    private fun reportPlayStart() {
        // Either argument is null when the params or their video are missing.
        viewModel.insertStartPlayRecord(playParams?.courseNo, playParams?.video?.dutyId)
    }

    private fun initView() {
        // 视频播放View
        findViewCached<FrameLayout>(R.id.container)!!.apply {
            // The container width is set to the screen width and its height to the value from
            // get16x9Height.
            layoutParams = layoutParams.apply {
                width = this@ReplayActivity.getScreenWidth()
                height = this@ReplayActivity.get16x9Height().toInt()
            }
        }
        findViewCached<BJYPlayerView>(R.id.player_view)?.setBackgroundColor(Color.BLACK)

        // 悬浮窗
        findViewCached<FloatDragLayout>(R.id.float_View)?.setBoundsTop(getStatusBarHeight().toFloat())

        // Tab
        findViewCached<ViewPager2>(R.id.view_pager)!!.apply {
            // Holds a single page, the chat fragment reached by route, matching the single entry
            // in tabTitles.
            setupPager(adapter = object : FragmentStateAdapter(this@ReplayActivity) {
                override fun getItemCount(): Int = 1
                override fun createFragment(position: Int): Fragment {
                    return navigateToFragment("/live/bj_chat")
                }
            })
        }
        findViewCached<TabLayout>(R.id.tab_layout)!!.apply {
            init(findViewCached<ViewPager2>(R.id.view_pager)!!, tabTitles)
        }
    }

    /**
     * Returns early, with nothing set up, when the play parameters or their video are missing. The
     * SDK environment prefix comes from the video's domain and is set before the room is created.
     * The steps run in order: views are laid out, the room is created, the player is built and
     * bound, the controller is made, and only then is the room entered.
     */
    override fun init() {
        ARouter.getInstance().inject(this@ReplayActivity)
        val params = playParams ?: return
        val videoInfo = params.video ?: return
        LiveSDK.customEnvironmentPrefix = videoInfo.domain
        initView()

        room = videoInfo.createPlaybackRoom(this@ReplayActivity)

        // 播放器
        initPlayer()
        // 视频、文档渲染View绑定
        room?.let(::bindRoom)

        // 视频媒体控制器
        player?.let {
            mediaController = MediaController(
                this@ReplayActivity,
                container = findViewCached<FrameLayout>(R.id.container)!!,
                vc = findViewCached<Controller>(R.id.controller)!!,
                playerController = VideoPlayerController(
                    player = it,
                    activity = this@ReplayActivity,
                    courseNo = params.courseNo,
                    video = videoInfo,
                    container = findViewCached<FrameLayout>(R.id.container)!!,
                    smallContainer = findViewCached<FloatDragLayout>(R.id.float_View)!!,
                    pptPlayer = findViewCached<PPTView>(R.id.ppt_view)!!,
                    videoPlayer = findViewCached<BJYPlayerView>(R.id.player_view)!!
                ),
            ).apply {
                // Passes on the room's offline replay flag, or false when there is no room.
                setOffline(room?.isPlaybackOffline() ?: false)
            }
        }

        // 进入教室、订阅聊天
        enterRoomAndSubscribeChat()
    }

    /**
     * Back first leaves full screen. Only when not in full screen does it pause the player if it
     * is playing, stop it and close the activity.
     */
    override fun onBackPressed() {
        if (mediaController?.isFullScreen() == true) {
            mediaController?.exitFullScreen()
        } else {
            player?.apply {
                if (isPlaying) pause()
                stop()
            }
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Deferred to a later main-thread message instead of running inside this callback;
        // adjustFloatViewPosition reads the container height and screen width at that point.
        handler.post {
            adjustFloatViewPosition(this@ReplayActivity)
        }
    }

    /**
     * The hardware-acceleration window flag is set before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 开启硬件加速
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        super.onCreate(savedInstanceState)
    }

    /**
     * Teardown runs in this order: pending posts are cleared, the document view is destroyed, the
     * room is quit and the chat subscriptions are disposed. Then a play record goes out with the
     * start time, the current time and the controller's position and duration.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        // 1.销毁PPTView
        findViewCached<PPTView>(R.id.ppt_view)?.destroy()
        // 2.退出房间
        room?.quitRoom()
        disposables.forEach(Disposable::dispose)
        // 上报播放记录
        AppGlobal.viewModel?.insertPlayRecord(
            playParams?.courseNo,
            playParams?.video?.dutyId,
            2,
            false,
            startTimeMillis,
            System.currentTimeMillis(),
            mediaController?.getCurrentPosition(),
            mediaController?.duration
        )
        super.onDestroy()
    }

    /**
     * Clears the loading indicator that launch step 1 turned on, then shows the error message.
     */
    override fun onLaunchError(error: LPError) {
        "launch error: ${error.code} - ${error.message}".logWithTag("BaiJia")
        mediaController?.setLoading(false)
        showToast(error.message)
    }

    override fun onLaunchSteps(step: Int, totalSteps: Int) {
        "$step - $totalSteps".logWithTag("BaiJia")
        if (step == 1) {
            // Loading shown at step 1 is cleared on STATE_INITIALIZED or a launch error.
            mediaController?.setLoading(true)
        }
    }

    override fun onLaunchSuccess(room: PBRoom) {
        "launch success".logWithTag("BaiJia")
    }

    override fun onPlayingTimeChange(currentSeconds: Int, totalSeconds: Int) {
        // Converts the player's seconds to milliseconds; for example, 90 of 3600 seconds becomes
        // 90000 of 3600000.
        mediaController?.updateProgress(currentSeconds * 1000, totalSeconds * 1000)
    }

    override fun onStatusChange(status: PlayerStatus) {
        status.name.logWithTag("BaiJia")
        when (status) {
            // Marks the controller prepared and clears loading; on the first initialization only,
            // it records the start time and reports the play start.
            PlayerStatus.STATE_INITIALIZED -> {
                mediaController?.setPrepared(true)
                mediaController?.setLoading(false)
                if (startTimeMillis == 0L) {
                    startTimeMillis = System.currentTimeMillis()
                    reportPlayStart()
                }
            }
            PlayerStatus.STATE_STARTED -> {
                mediaController?.setPlaying(true)
            }
            PlayerStatus.STATE_PAUSED -> {
                mediaController?.setPlaying(false)
            }
            PlayerStatus.STATE_STOPPED -> {
                mediaController?.setPlaying(false)
            }
            // The end of playback clears the playing state and shows an end-of-playback toast.
            PlayerStatus.STATE_PLAYBACK_COMPLETED -> {
                mediaController?.setPlaying(false)
                showToast("播放结束")
            }
            PlayerStatus.STATE_ERROR -> {
                "STATE_ERROR".logWithTag("BaiJia")
            }
            else -> {
            }
        }
    }

    override fun initWindow() {
        // 状态栏设置
        StatusBarHelper.setTransparent(this@ReplayActivity)
        // The status bar is made transparent, then given a fixed dark grey colour, then switched
        // to light mode through the helper.
        StatusBarHelper.setStatusBarColor(this@ReplayActivity, Color.parseColor("#3F3F3F"))
        StatusBarHelper.setLightMode(this@ReplayActivity)
    }

    // 按 id 查找 View 并缓存
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> Activity.findViewCached(id: Int): T? {
        // Caches each lookup by id. A stored null counts as not cached, so an id that was not
        // found is looked up again on the next call.
        var v = viewCache[id]
        if (v == null) {
            v = findViewById<T>(id)
            viewCache[id] = v
        }
        return v as? T
    }
}
