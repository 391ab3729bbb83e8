/*
 * Runs a live-room screen that shows remote RTC video plus an IM-driven overlay of likes, guest
 * avatars, announcements and viewer counts. On init it sets up the controller, the horizontal
 * avatar strip and a one-page chat pager, starts the flow collectors, and asks the view model for
 * room info by the video's roomId. When roomInfo arrives, the activity binds it and then uses one
 * userId and lecturerLivingSecretKey to both connect chatClient and join the rtc room. RTC
 * callbacks create or drop remote views and hand them to the base class through postAction.
 * onDestroy detaches both clients and writes a play record spanning from startTime.
 */
package sx.live.ui

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.live_activity_live.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import app.base.ext.setRoundBackground
import app.base.ext.setVisibleOrGone
import app.base.ext.setupRecyclerView
import app.base.ext.dpToPx
import app.base.ext.getContextColor
import sx.chat.chatClient
import sx.chat.ChatModel
import sx.chat.ConnectTarget
import sx.chat.LiveChatListener
import sx.common.AppGlobal
import sx.common.bean.video.SxRoomInfo
import sx.common.bean.video.SxTopInfo
import sx.common.ext.navigateToFragment
import sx.common.util.AppCache
import sx.control.MediaController
import sx.hwrtc.rtc
import sx.live.R
import sx.live.adapter.liveChat.HeaderItemViewBinder
import sx.live.vm.LiveViewModel
import sx.net.ext.launch
import app.rtc.clearListener
import app.rtc.joinRoom
import app.rtc.leaveRoom2
import app.rtc.setListener
import app.rtc.startRemoteAuxiliaryStreamView2
import app.rtc.startRemoteStreamView2
import app.rtc.stopRemoteAuxiliaryStreamView2
import app.rtc.stopRemoteStreamView2
import app.rtc.RtcEventListener

/**
 * The lint suppression covers the full-list notifyDataSetChanged in the avatar collector.
 */
@SuppressLint("NotifyDataSetChanged")
@Route(path = "/sx_live/live")
class LiveActivity : BaseLiveActivity<LiveViewModel>(), RtcEventListener, LiveChatListener {

    private val messageAdapter = MultiTypeAdapter()
    /**
     * Used as the adapter's backing list itself, so the avatar collector clears and refills this
     * instance rather than assigning a new list.
     */
    private val chatMessages = ArrayList<ChatModel>()
    /**
     * Guest count pushed by onGuestCountNotify, added on top of roomInfo.userJoinNum; reset to 0
     * whenever room info is rebound.
     */
    private var guestCount = 0

    /**
     * Records the remote stream's source size; updateLayout recomputes placement from sourceSize
     * and targetSize together.
     */
    override fun onScreenSize(width: Int, height: Int) {
        postAction {
            sourceSize.x = width.toFloat()
            sourceSize.y = height.toFloat()
            updateLayout()
        }
    }

    override fun onUserSize(width: Int, height: Int) {
        postAction {
            targetSize.x = width.toFloat()
            targetSize.y = height.toFloat()
            updateLayout()
        }
    }

    /**
     * Clears every view in smallContainer, not only the user's stream view, and forgets
     * mainSurface so attachPlayer will not reuse it.
     */
    override fun onUserOffline(userId: String, status: Int) {
        postAction {
            rtc.stopRemoteStreamView2(userId)
            smallContainer.removeAllViews()
            mainSurface = null
        }
    }

    override fun onUserOnline(uid: String) {
        postAction {
            val view = rtc.startRemoteStreamView2(this, uid)
            mainSurface = view
            attachPlayer()
        }
    }

    override fun onScreenShareOffline(uid: String) {
        postAction {
            rtc.stopRemoteAuxiliaryStreamView2(uid)
            subSurface?.let { screenContainer.removeView(it) }
            subSurface = null
        }
    }

    override fun onScreenShareOnline(uid: String) {
        postAction {
            val view = rtc.startRemoteAuxiliaryStreamView2(this, uid)
            subSurface = view
            attachPlayer()
        }
    }

    /**
     * The zero check means only the first successful join stamps startTime and inserts the start
     * record; a later rejoin keeps the original start. The flag is not read.
     */
    override fun onJoinRoomSuccess(flag: Boolean) {
        postAction {
            if (startTime == 0L) {
                startTime = System.currentTimeMillis()
                viewModel.insertStartPlayRecord(playParams?.courseNo, playParams?.video?.dutyId)
            }
        }
    }

    override val rootLayout: FrameLayout get() = parentContainer

    override val playerContainer: FrameLayout get() = screenContainer

    override val overlayContainer: FrameLayout get() = smallContainer

    override fun getLayoutId(): Int = R.layout.live_activity_live

    /**
     * setListener runs last, but the rtc join itself waits for roomInfo, so the listener is in
     * place before any join is attempted.
     */
    override fun init() {
        mediaController = MediaController(this, parentContainer, controller, null)
        mediaController?.setControlsEnabled(enabled = true)
        mediaController?.setState(contentState = -1)
        controller.setShowSwitch(false)

        tv_guest_count.setRoundBackground(getContextColor(R.color.color_3f), 100)
        tv_title.text = playParams?.let { it.video?.dutyName }

        messageAdapter.items = chatMessages
        messageAdapter.register(HeaderItemViewBinder())
        guest_list.setupRecyclerView(
            messageAdapter,
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        ) { _, outRect ->
            outRect.left = dpToPx(8)
        }

        // A single page that holds the chat fragment resolved through the "/sx_live/live_chat"
        // route.
        view_pager?.adapter =
            object : FragmentStateAdapter(this) {
                override fun getItemCount() = 1
                override fun createFragment(position: Int): Fragment {
                    val fragment =
                        navigateToFragment("/sx_live/live_chat")
                    return fragment
                }
            }
        observeFlows()

        playParams?.video?.roomId?.takeIf { it.isNotEmpty() }?.let { id ->
            viewModel.queryRoomInfo(id)
        }
        setListener()
    }

    private fun observeFlows() {
        viewModel.launch {
            // Collection stops when the activity leaves RESUMED and restarts from the flow's
            // current emissions on resume.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // A zero-size buffer with DROP_OLDEST keeps only the newest count while the 200 ms
                // delay runs, so bursts collapse; counts 5, 6, 7 within 100 ms usually surface
                // only as 7.
                chatClient.upvoteFlow.buffer(0, BufferOverflow.DROP_OLDEST)
                    .filter { count ->
                        delay(200L)
                        // Rejects non-positive counts and the count already shown, which
                        // emitFlutter remembers; flowOn moves only this filter and its delay onto
                        // IO.
                        count > 0 && count != viewModel.emitFlutter.value
                    }
                    .flowOn(Dispatchers.IO)
                    .collect { count ->
                        viewModel.emitFlutter.value = count
                        tv_like_count.text = "本场点赞：$count"
                    }
            }
        }
        viewModel.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Same conflation as the upvote flow, with a one-second pause per list so rapid
                // user updates redraw the strip at most about once a second.
                chatClient.usersFlow.buffer(0, BufferOverflow.DROP_OLDEST)
                    .map { users ->
                        delay(1000L)
                        val filtered = users.filter { user ->
                            val avatar = user.avatarUrl
                            // Keeps users whose fromType is 0 and whose avatar is non-empty and
                            // not the literal text "null".
                            user.fromType == 0 && !avatar.isNullOrEmpty() && avatar != "null"
                        }
                        // Caps the strip at ten avatars; 15 qualifying users become the first 10.
                        if (filtered.size > 10) filtered.subList(0, 10) else filtered
                    }.flowOn(Dispatchers.IO).collect { users ->
                        chatMessages.clear()
                        if (!users.isNullOrEmpty()) {
                            chatMessages.addAll(users)
                        }
                        messageAdapter.notifyDataSetChanged()
                    }
            }
        }
        viewModel.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Drops negative coordinates and points equal to the current scale, so
                // updateVideoPosition runs only on a real change; this collector has no flowOn.
                chatClient.moveFlow.filter { point ->
                    point.x >= 0 && point.y >= 0 && (point.x != this@LiveActivity.scale.x || point.y != this@LiveActivity.scale.y)
                }.collect { point ->
                    updateVideoPosition(point)
                }
            }
        }
        // A null room info is treated as fatal: the user is told and the screen closes.
        viewModel.roomInfo.observe(this) { info ->
            if (info == null) {
                showToast("获取直播参数失败")
                finish()
            } else {
                bindRoomInfo(info)
                // lecturerLivingSecretKey is passed as the room id to both chat and rtc; missing
                // fields become empty strings.
                connectChat(info.signature?.userId.orEmpty(), info.lecturerLivingSecretKey.orEmpty())
                joinRtcChannel(
                    info.signature?.userId.orEmpty(),
                    info.lecturerLivingSecretKey.orEmpty(),
                    info.signature?.ctime ?: 0,
                    info.signature?.signature.orEmpty()
                )
            }
        }
    }

    private fun bindRoomInfo(info: SxRoomInfo) {
        guestCount = 0
        playParams?.coverUrl = info.coverUrl
        tv_like_count.text = "本场点赞：${info.cacheUpvote}"
        // Without record-job data the scale defaults to 1 on each axis.
        scale.x = info.recordJobGetRespVO?.x ?: 1f
        scale.y = info.recordJobGetRespVO?.y ?: 1f
    }

    private fun joinRtcChannel(
        userId: String, roomId: String, ctime: Long,
        signature: String
    ) {
        // joinRoom takes the room id first and the user id second, the reverse of this method's
        // parameters.
        rtc.joinRoom(roomId, userId, AppCache.userName.orEmpty(), ctime, signature)
    }

    private fun connectChat(userId: String, roomId: String) {
        // The listener is set before create and connect so the first notifications already reach
        // this activity.
        chatClient.setChatListener(this)
        chatClient.create(
            baseUrl = AppCache.imSocketUrl.orEmpty(),
            target = ConnectTarget(roomId, userId, AppCache.userName.orEmpty(),
                AppCache.cellphone.orEmpty(), AppCache.iconUrl.orEmpty()
            )
        )
        chatClient.connect()
    }

    override fun onAnnouncementNotify(chat: ChatModel) {
        // Mutates the current roomInfo object in place; this does not re-emit roomInfo, so the
        // room-info observer is not triggered again.
        viewModel.roomInfo.value?.userJoinNum = chat.userJoinNum
        refreshGuestCount()
        viewModel.announcement.value = chat.content
    }

    override fun onTopInfoNotify(chat: ChatModel) {
        // topInfo becomes null when imageUrl is empty; otherwise the name is remarkName unless
        // that is empty or the literal "null", in which case nickName is used.
        viewModel.topInfo.value = chat.imageUrl.takeIf { it.isNullOrEmpty().not() }
            ?.let {
                val name =
                    if (chat.remarkName != "null") {
                        chat.remarkName.takeIf { it.isNullOrEmpty().not() } ?: chat.nickName
                    } else
                        chat.nickName
                SxTopInfo(
                    avatarUrl = chat.avatarUrl,
                    nickName = name,
                    imageUrl = it
                )
            }
    }

    override fun onGuestCountNotify(count: Int) {
        guestCount = count
        refreshGuestCount()
    }

    private fun refreshGuestCount() {
        // Example: userJoinNum 20 and guestCount 3 show 23; with no room info loaded only
        // guestCount is shown.
        val count = viewModel.roomInfo.value?.userJoinNum?.plus(guestCount) ?: guestCount
        tv_guest_count.text = String.format("%s", count)
    }

    override fun onLiveStateNotify(state: Boolean) {
        // Only an end-of-live signal acts: it leaves the rtc room and updates the controller but
        // keeps the screen open.
        if (!state) {
            showToast("直播结束")
            rtc.leaveRoom2()
            mediaController?.setState(contentState = 1)
        }
    }

    override fun onKickOutNotify() {
        showToast("您已经被踢出")
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The header and title appear only in portrait.
        header.setVisibleOrGone(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        tv_title.setVisibleOrGone(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        // Layout is recomputed in a posted action after the configuration change.
        postAction { updateLayout() }
    }

    /**
     * Tears down both clients, then records play time from the first join's startTime to now.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearListener()
        chatClient.clear()
        rtc.leaveRoom2()
        AppGlobal.viewModel?.insertPlayRecord(
            playParams?.courseNo,
            playParams?.video?.dutyId,
            1,
            false,
            startTime,
            System.currentTimeMillis()
        )
    }
}
