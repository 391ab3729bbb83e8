/*
 * Runs a student's view of a live room: init sets the SDK domain, sizes the video container,
 * enters the room and builds the media controller. The SDK then reports back through the launch,
 * room and player listener methods here. onLaunchSuccess attaches the PPT view, plays active video
 * streams and subscribes to room streams, pushing chat, announcements and user data into the view
 * model. Chat text from the view model goes out through sendChatMessage, gated by two mute flags.
 * onDestroy quits the room, disposes the subscriptions, releases the player and saves a play
 * record spanning startTime to the moment of destruction.
 */
package sx.baiJia.ui

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.context.OnLiveRoomListener
import com.baijiayun.livecore.listener.LPLaunchListener
import com.baijiayun.livecore.models.LPSignEnterRoomModel
import com.baijiayun.livecore.ppt.PPTView
import com.baijiayun.livecore.wrapper.LPPlayer
import com.baijiayun.livecore.wrapper.impl.LPVideoView
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener
import com.google.android.material.tabs.TabLayout
import app.mainthread.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.wechat.StatusBarHelper
import sx.baiJia.R
import sx.baiJia.vm.LiveViewModel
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
import sx.common.bean.video.Video
import sx.common.ext.confirmDialog
import sx.common.ext.navigateToFragment
import sx.common.util.AppCache
import sx.control.FloatDragLayout
import sx.control.MediaController
import sx.control.MediaControlListener

@Route(path = "/live/bj_live")
class LiveActivity : BaseActivity<LiveViewModel>(), LPLaunchListener, OnLiveRoomListener,
    LPPlayerListener {

    /**
     * One title, matching the single page the pager adapter reports.
     */
    private val tabTitles = listOf("聊天室")
    private var mediaController: MediaController? = null
    private var player: LPPlayer? = null
    private var liveRoom: LiveRoom? = null
    /**
     * Stays 0 until the first launch success, so onDestroy records a 0 start if the room never
     * launched.
     */
    private var startTime = 0L
    /**
     * Both mute flags are set by room subscriptions and read by sendChatMessage.
     */
    private var isAllChatForbidden = false
    private var isSelfChatForbidden = false
    /**
     * Refilled on every launch success after the previous ones are disposed, and disposed again in
     * onDestroy.
     */
    private val subscriptions = arrayListOf<Disposable>()
    /**
     * Its pending posts are dropped in onDestroy so none touch a destroyed activity.
     */
    private val handler = Handler(Looper.getMainLooper())
    @Autowired(name = "play_params")
    @JvmField
    var playParams: PlayParams? = null

    override fun initWindow() {
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setStatusBarColor(this, Color.parseColor("#3F3F3F"))
        StatusBarHelper.setLightMode(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.bj_activity_live_layout
    }

    override fun init() {
        // With no playParams or no video nothing is set up: no room, no controller, and
        // mediaController stays null.
        playParams?.video?.also { video ->
            LiveSDK.customEnvironmentPrefix = video.domain
            "${video.domain} - ${video.roomId}".logWithTag("BaiJia")
            initView()
            enterRoom(video)
            mediaController = MediaController(
                this,
                getViewById<FrameLayout>(R.id.container),
                getViewById(R.id.controller),
                object : MediaControlListener {
                    // Swaps which view (PPT or video) fills the container and which one floats
                    override fun switchSurface(switched: Boolean) {
                        val container = getViewById<FrameLayout>(R.id.container)
                        val playerView = getViewById<View>(R.id.player_view)
                        val pptView = getViewById<View>(R.id.ppt_view)
                        val floatView = getViewById<FloatDragLayout>(R.id.float_View)
                        // A View can have only one parent, so both views are detached from both
                        // holders before being re-added; adding one that still has a parent throws
                        // IllegalStateException.
                        container.removeView(playerView)
                        container.removeView(pptView)
                        floatView.removeView(playerView)
                        floatView.removeView(pptView)
                        if (!switched) {
                            // Index 0 puts the view beneath any other children of its holder.
                            container.addView(playerView, 0)
                            floatView.addView(pptView, 0)
                        } else {
                            container.addView(pptView, 0)
                            floatView.addView(playerView, 0)
                        }
                    }
                }
            ).apply { setPlayMode(0) }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Posted so the position is computed after this callback returns, when the container may
        // already have its new size.
        handler.post {
            updateFloatPosition(this@LiveActivity)
        }
    }

    override fun onBackPressed() {
        val controller = mediaController
        // Back first leaves full screen; only a second press leaves the activity.
        if (controller?.isFullScreen() == true) {
            controller.exitFullScreen()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        // Injection happens before super.onCreate so playParams is already filled when the base
        // activity's setup runs.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        liveRoom?.quitRoom()
        subscriptions.forEach {
            it.dispose()
        }
        findViewById<PPTView>(R.id.ppt_view)?.destroy()
        player?.release()
        // Saves the session as running from startTime to now, using course number, duty id and the
        // fixed values 1 and false.
        AppGlobal.viewModel?.insertPlayRecord(
            playParams?.courseNo,
            playParams?.video?.dutyId,
            1,
            false,
            startTime,
            System.currentTimeMillis()
        )
        super.onDestroy()
    }

    override fun onError(error: LPError) {
        "onError: ${error.code} - ${error.message}".logWithTag("BaiJia")
        // -12 leaves the room; -18 and -11 ask the user to re-enter
        when (error.code.toInt()) {
            -12 -> {
                liveRoom?.quitRoom() ?: return
            }
            -18, -11 -> {
                // Confirming closes the activity, and onDestroy then records the play session.
                confirmDialog(
                    this,
                    "很抱歉您已断开链接请重新进入直播间",
                    onConfirm = {
                        this.finish()
                    }
                ).show()
            }
        }
    }

    override fun onReadyToPlay(type: String?) {

    }

    override fun onPlayVideoSuccess(videoPathOrUrl: String?) {

    }

    override fun onPlayAudioSuccess(audioPathOrUrl: String?) {

    }

    override fun onPlayClose(message: String?) {

    }

    override fun onStreamConnectionChange(isConnecting: String?, isConnected: Boolean) {

    }

    override fun onLaunchError(error: LPError) {
        "launch error: ${error.code} - ${error.message}".logWithTag("BaiJia")
        // Clears the loading state set in onLaunchSteps and shows the SDK's message.
        mediaController?.setLoading(false)
        showToast(error.message)
    }

    override fun onLaunchSteps(step: Int, totalSteps: Int) {
        "$step - $totalSteps".logWithTag("BaiJia")
        // The loading indicator shown on step 1 is hidden again in onLaunchSuccess or onLaunchError.
        if (step == 1) {
            mediaController?.setLoading(true)
        }
    }

    override fun onLaunchSuccess(liveRoom: LiveRoom) {
        // Only the first success starts timing and pinging; later successes for the same activity
        // skip this.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
            loadLiveData()
        }
        mediaController?.setPrepared(true)
        mediaController?.setLoading(false)
        "launch success".logWithTag("BaiJia")
        val pptView = getViewById<PPTView>(R.id.ppt_view)
        pptView.setBackgroundColor(Color.WHITE)
        pptView.attachLiveRoom(liveRoom)
        pptView.hidePageView()
        // The listener is added only when the room hands out a different player object, so one
        // player is not registered twice; the !! throws if the room has no player.
        val previousPlayer = player
        player = liveRoom.player
        if (player!! !== previousPlayer) player!!.addPlayerListener(this)
        val user = liveRoom.currentUser
        // The view model gets a pair of the current user id (null if there is no user) and the
        // room's expressions.
        viewModel.chatData.value = user?.userId to liveRoom.expressions

        // Drops the previous launch's subscriptions so a repeated success does not double every
        // handler.
        subscriptions.forEach {
            it.dispose()
        }
        subscriptions.clear()

        subscriptions.add(liveRoom.speakQueueVM.observableOfActiveUsers
            .observeOn(AndroidSchedulers.getMainThread())
            .subscribe {
                // Each active user with video on is closed and then played into the same
                // player_view.
                it.forEach { model ->
                    if (model.isVideoOn) {
                        val id = model.mediaId
                        liveRoom.player?.playAVClose(id)
                        liveRoom.player?.playVideo(id, getViewById<LPVideoView>(R.id.player_view))
                    }
                }
            })

        subscriptions.add(liveRoom.observableOfIsSelfChatForbid.subscribe {
            isSelfChatForbidden = it
        })

        subscriptions.add(liveRoom.observableOfForbidAllChatStatus.subscribe {
            isAllChatForbidden = it.isForbid
        })

        // A kick with code -21 leaves the room before showing the dialog, whose confirm finishes
        // the activity.
        subscriptions.add(liveRoom.observableOfKickOut.observeOn(AndroidSchedulers.getMainThread()).subscribe {
            // -21: the user was removed from the room
            if (it.code.toInt() == -21) {
                this@LiveActivity.liveRoom?.quitRoom()
                confirmDialog(
                    this,
                    "很抱歉您已被班主任移出!",
                    onConfirm = {
                        finish()
                    }
                ).show()
            }
        })

        subscriptions.add(liveRoom.observableOfAnnouncementChange
            .observeOn(AndroidSchedulers.getMainThread())
            .subscribe {
                viewModel.announcement.value = it
            })

        subscriptions.add(liveRoom.chatVM.observableOfNotifyDataChange
            .observeOn(AndroidSchedulers.getMainThread())
            .subscribe {
                // Null or empty lists are ignored, so the last non-empty message list stays shown.
                if (!it.isNullOrEmpty()) {
                    viewModel.messages.value = it
                }
            })

        // Requested only after the subscriptions exist, so the replies reach the handlers above.
        liveRoom.speakQueueVM.requestActiveUsers()
        liveRoom.requestAnnouncement()
    }

    private fun loadLiveData() {
        // Marks the start of the session and starts periodic pings for the same course and duty
        // ids.
        viewModel.insertStartPlayRecord(playParams?.courseNo, playParams?.video?.dutyId)
        viewModel.startPing(playParams?.courseNo, playParams?.video?.dutyId)
    }

    private fun enterRoom(video: Video) {
        liveRoom = LiveSDK.enterRoom(
            this,
            LPSignEnterRoomModel(
                video.roomId?.toLong() ?: 0L,
                AppCache.userName,
                AppCache.userId,
                "",
                0,
                LPConstants.LPUserType.Student,
                video.sign
            ),
            this
        ).also {
            // Registers this activity to receive room errors in onError.
            it?.setOnLiveRoomListener(this)
        }
    }

    private fun updateFloatPosition(liveActivity: LiveActivity) {
        // The floating view sits 120 dp in from the right edge; if dpToPx(120) gives 360 on a
        // 1080-px-wide screen, x is 720.
        val targetX =
            liveActivity.getScreenWidth() - liveActivity.dpToPx(120).toFloat()
        val targetY: Float
        if (liveActivity.isPortrait()) {
            // In portrait the floating view goes just below the container, offset by the status
            // bar; in landscape it sits 48 dp from the top.
            targetY =
                liveActivity.getStatusBarHeight() + liveActivity.getViewById<FrameLayout>(R.id.container).height.toFloat()
        } else {
            targetY = liveActivity.dpToPx(48).toFloat()
        }
        liveActivity.getViewById<FloatDragLayout>(R.id.float_View)
            .moveTo(
                targetX,
                targetY
            )
    }

    private fun sendChatMessage(liveActivity: LiveActivity, message: String) {
        // All-chat muting is checked first, so its message is the one shown when both flags are
        // set.
        if (liveActivity.isAllChatForbidden) {
            liveActivity.showToast("直播间处于全体禁言状态，无法发送消息")
            return
        }

        if (liveActivity.isSelfChatForbidden) {
            liveActivity.showToast("您已被禁言，请联系班主任~")
            return
        }
        // With no room the message is silently dropped.
        liveActivity.liveRoom?.chatVM?.sendMessage(message)
    }

    private fun initView() {
        getViewById<FrameLayout>(R.id.container).apply {
            val params = layoutParams
            // Container spans the screen width at the height get16x9Height returns.
            params.width = this@LiveActivity.getScreenWidth()
            params.height = this@LiveActivity.get16x9Height().toInt()
            layoutParams = params
        }
        getViewById<ViewPager2>(R.id.view_pager).setupPager(
            object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int {
                    return 1
                }

                override fun createFragment(position: Int): Fragment {
                    // The single page is the chat fragment reached by this route.
                    return navigateToFragment("/live/bj_live_chat")
                }
            })
        getViewById<TabLayout>(R.id.tab_layout).init(getViewById(R.id.view_pager), tabTitles)
        // Keeps the floating view from being dragged over the status bar.
        getViewById<FloatDragLayout>(R.id.float_View).setBoundsTop(getStatusBarHeight().toFloat())
        // Each chat text posted to the view model is sent through sendChatMessage with its mute
        // checks.
        viewModel.message.observe(this) {
            sendChatMessage(this, it)
        }
    }

    // Views found once are kept in a cache
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Looks in the cache first; on a miss it calls findViewById and caches only non-null results,
     * so a missing id throws through !!. The cast to T is not checked here, so a wrong type fails
     * only where the caller uses the view.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getViewById(@IdRes id: Int): T = viewCache[id].let { view -> view
        ?: findViewById<T>(id)
            ?.also { viewCache[id] = it }
    }!! as T
}
