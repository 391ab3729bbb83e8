/*
 * Plays a recorded video as if it were live, seeking it to the time elapsed since the scheduled
 * start, while a chat client supplies guest avatars, like counts, guest counts and room notices.
 * init injects the route parameters, sets up the avatar list and a one-page chat pager, starts
 * observe and then asks the view model for room info by roomId. When room info arrives, counts are
 * shown, the player is set up and the chat connects with the room's keys. onPrepared then seeks
 * the video. Several chat events and player events end the screen.
 */
package sx.live.ui

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import kotlinx.android.synthetic.main.live_activity_fake_live.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import com.alibaba.android.arouter.launcher.ARouter
import app.base.ext.dpToPx
import app.base.ext.getContextColor
import app.base.ext.keepScreenOn
import app.base.ext.logInfo
import app.base.ext.parseMillis
import app.base.ext.setRoundBackground
import app.base.ext.setupRecyclerView
import sx.chat.ChatModel
import sx.chat.ConnectTarget
import sx.chat.LiveChatListener
import sx.chat.chatClient
import sx.common.AppGlobal
import sx.common.bean.video.PlayParams
import sx.common.bean.video.SxRoomInfo
import sx.common.bean.video.SxTopInfo
import sx.common.ext.getDutyState
import sx.common.ext.navigateToFragment
import sx.common.util.AppCache
import sx.live.R
import sx.live.adapter.liveChat.HeaderItemViewBinder
import sx.live.vm.LiveViewModel
import sx.net.ext.launch
import sx.player.BaseVideoActivity
import sx.player.view.LivePlayerView

/**
 * Implements LiveChatListener, so chatClient callbacks arrive here once connectChat registers this
 * activity.
 */
@Route(path = "/sx_live/fake_live")
class FakeLiveActivity : BaseVideoActivity<LiveViewModel, LivePlayerView>(),
    LiveChatListener {

    /**
     * Filled by ARouter.inject in init. When it is null, the title stays empty, no room query is
     * made, and syncProgress finishes the activity.
     */
    @JvmField
    @Autowired(name = "play_params")
    var playParams: PlayParams? = null

    private var liveStarted: Boolean = false
    /**
     * Latest count from onGuestCountNotify, added to userJoinNum for display; new room info resets
     * it to 0.
     */
    private var guestCountOffset: Int = 0

    private val chatAdapter = MultiTypeAdapter()

    /**
     * The same instance is given to chatAdapter.items, so it is changed in place and never
     * reassigned.
     */
    private val chatList = ArrayList<ChatModel>()

    /**
     * Called once from init; sets up two chat flow collectors and the roomInfo observer.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun observe() = this.viewModel.run {

        launch {
            // Collection stops when the activity leaves RESUMED and restarts on resume, so labels
            // are not touched while paused.
            this@FakeLiveActivity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                chatClient
                    .upvoteFlow
                    .buffer(0, BufferOverflow.DROP_OLDEST)
                    // Throttle updates and skip values that did not change
                    .filter {
                        // Each value waits 200 ms on Dispatchers.Default, so the label changes at
                        // most about once every 200 ms.
                        delay(200)
                        // emitFlutter holds the count last shown; zero and repeated counts are
                        // dropped, e.g. 5, 5, 0, 7 shows only 5 and 7.
                        it > 0 && it != emitFlutter.value
                    }
                    .flowOn(Dispatchers.Default)
                    .collect {
                        // Stored before display so the next comparison in the filter sees it.
                        emitFlutter.value = it
                        tv_like_count.text = String.format("本场点赞：%s", it)
                    }
            }
        }

        launch {
            this@FakeLiveActivity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                chatClient
                    .usersFlow
                    .buffer(0, BufferOverflow.DROP_OLDEST)
                    .map {
                        delay(100)
                        // Keeps only entries with fromType 0 and an avatarUrl that is neither
                        // null, empty nor the text "null".
                        val data = arrayListOf<ChatModel>()
                        // Only guests with a usable avatar are shown in the header list
                        it.filter { list -> !(list.fromType != 0 || list.avatarUrl.isNullOrEmpty() || list.avatarUrl == "null") }.forEach { chatModel ->
                            data.add(chatModel)
                        }
                        // Caps the header at ten avatars: with 14 qualifying guests, the first 10
                        // in flow order are shown.
                        if (data.size > 10) data.take(10) else data
                    }
                    .flowOn(Dispatchers.Default)
                    .collect { list ->
                        chatList.clear()
                        if (!list.isNullOrEmpty()) {
                            chatList.addAll(list)
                        }
                        // The whole list is replaced on every emission, so a full refresh is used.
                        chatAdapter.notifyDataSetChanged()
                    }
            }
        }

        // A null value means the query failed and the screen closes. Otherwise counts, player and
        // chat are set up in that order; a missing userId or key becomes an empty string.
        roomInfo.observe(this@FakeLiveActivity) {
            if (it == null) {
                showToast("获取直播参数失败")
                this@FakeLiveActivity.finish()
                return@observe
            }

            updateCounts(it)
            updatePlayer(it)
            connectChat(
                it.signature?.userId.orEmpty(),
                it.lecturerLivingSecretKey.orEmpty()
            )
        }
    }

    private fun connectChat(userId: String, secretKey: String) {
        chatClient.apply {
            // The listener is set before create and connect, so early socket callbacks already
            // reach this activity.
            setChatListener(this@FakeLiveActivity)
            create(
                AppCache.imSocketUrl.orEmpty(),
                ConnectTarget(
                    liveId = secretKey,
                    userTo = userId,
                    userName = AppCache.userName.orEmpty(),
                    nickName = AppCache.cellphone.orEmpty(),
                    iconUrl = AppCache.iconUrl.orEmpty()
                )
            )
            connect()
        }
    }

    private fun updatePlayer(info: SxRoomInfo) {
        // Does nothing unless playParams carries a video.
        findViewById<LivePlayerView>(R.id.video_player)?.run {
            if (this@FakeLiveActivity.playParams?.video == null) {
                return@run
            }

            // setUp runs even for a null URL, but playback starts only for a non-empty one;
            // onPrepared later seeks it.
            info.recordJobGetRespVO?.playUrl.also {
                setUp(
                    it,
                    false,
                    null,
                    ""
                )
                if (!it.isNullOrEmpty()) {
                    startPlayLogic()
                }
            }
        }
    }

    private fun updateCounts(info: SxRoomInfo) {
        // The join count comes fresh from room info, so the live offset starts again from zero.
        guestCountOffset = 0
        this.playParams?.coverUrl = info.coverUrl
        tv_guest_count.text = String.format("%s", info.userJoinNum)
        tv_like_count.text = String.format("本场点赞：%s", info.cacheUpvote)
    }

    private fun updateGuestCount() {
        val bookCount = viewModel.roomInfo.value?.userJoinNum ?: 0
        // Example: userJoinNum 120 and offset 5 display "125".
        tv_guest_count.text = String.format("%s", bookCount + guestCountOffset)
    }

    // Seeks the recorded video to the time elapsed since the scheduled start
    private fun syncProgress(player: GSYVideoPlayer) {
        "syncProgress".logInfo()
        // Any duty state other than 0, including a missing video, closes the screen instead of
        // seeking.
        if (this.playParams?.video?.getDutyState() != 0) {
            showToast("获取直播参数失败")
            this@FakeLiveActivity.finish()
            return
        }

        val progress = this.playParams?.video?.run {
            // A missing start time becomes 0L.
            this.dutyStartTime?.parseMillis() ?: 0L
        } ?: 0L

        // Seek target is now minus start: a start of 10:00:00 and a current time of 10:05:30 give
        // 330000 ms. Without a start time, it seeks to 0.
        player.seekTo(if (progress > 0L) System.currentTimeMillis() - progress else 0L)
    }

    override fun onAnnouncementNotify(chat: ChatModel) {
        // The announcement's join count is written into the current room info in place, then
        // combined with the current offset.
        viewModel.roomInfo.value?.userJoinNum = chat.userJoinNum
        updateGuestCount()
        viewModel.announcement.value = chat.content
    }

    /**
     * A click on the start icon is treated as the end of the broadcast; onEnterSmallWidget does
     * the same.
     */
    override fun onClickStartIcon(url: String, vararg objects: Any?) {
        showToast("直播结束")
        this@FakeLiveActivity.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared chat client is cleared so it stops delivering callbacks to this destroyed
        // activity.
        chatClient.clear()
    }

    override fun onEnterSmallWidget(url: String, vararg objects: Any?) {
        showToast("直播结束")
        this@FakeLiveActivity.finish()
    }

    override fun getVideoPlayer(): LivePlayerView = findViewById(R.id.video_player)

    override fun isReturnResultEnabled(): Boolean = liveStarted

    override fun onFirstPlay() {
        this@FakeLiveActivity.viewModel.run {
            // Records the first play with courseNo and dutyId from the route parameters.
            insertStartPlayRecord(
                playParams?.courseNo,
                playParams?.video?.dutyId
            )
        }
    }

    override fun recordPlayDuration(progress: Int, total: Int, startTime: Long, endTime: Long) {
        // Skipped when AppGlobal.viewModel is null.
        AppGlobal.viewModel?.insertPlayRecord(
            playParams?.courseNo,
            playParams?.video?.dutyId,
            1,
            false,
            startTime,
            endTime,
            progress,
            total
        )
    }

    override fun onForbidChatNotify(forbidden: Boolean) {
        super.onForbidChatNotify(forbidden)
    }

    override fun onGuestCountNotify(guestCount: Int) {
        // Replaces the offset rather than adding to it, so each notification carries the full
        // extra count.
        guestCountOffset = guestCount
        updateGuestCount()
    }

    override fun onKickOutNotify() {
        showToast("您已经被踢出")
        this@FakeLiveActivity.finish()
    }

    override fun onLiveStateNotify(live: Boolean) {
        // Only a false state closes the screen; true is ignored.
        if (!live) {
            showToast("直播结束")
            this@FakeLiveActivity.finish()
        }
    }

    override fun onSocketStateNotify(connected: Boolean) {
        super.onSocketStateNotify(connected)
    }

    override fun onTopInfoNotify(chat: ChatModel) {
        // Top info is cleared when there is no imageUrl; the name uses remarkName unless it is
        // empty or the text "null", and otherwise nickName.
        this.viewModel.topInfo.value =
            if (chat.imageUrl.isNullOrEmpty()) null else
                SxTopInfo(
                    chat.avatarUrl,
                    if (chat.remarkName == "null" || chat.remarkName.isNullOrEmpty()) chat.nickName else chat.remarkName,
                    chat.imageUrl
                )
    }

    override fun getLayoutId(): Int = R.layout.live_activity_fake_live

    override fun init() {
        super.init()

        keepScreenOn()
        // Injection must come before any read of playParams below.
        ARouter.getInstance().inject(this)

        chatAdapter.run {
            items = chatList
            register(ChatModel::class.java, HeaderItemViewBinder())
        }

        tv_guest_count.setRoundBackground(getContextColor(R.color.color_3f), 100)
        tv_title.text = this@FakeLiveActivity.playParams?.video?.dutyName

        // Horizontal avatar row with an 8 dp left offset per item.
        guest_list.setupRecyclerView(
            chatAdapter,
            LinearLayoutManager(this@FakeLiveActivity, RecyclerView.HORIZONTAL, false)
        ) { _, outRect ->
            outRect.left = dpToPx(8)
        }

        // A single page holding the chat fragment resolved by route.
        view_pager?.adapter = object : FragmentStateAdapter(this@FakeLiveActivity) {

            override fun getItemCount(): Int = 1

            override fun createFragment(position: Int): Fragment {
                return navigateToFragment("/sx_live/live_chat")
            }
        }

        observe()
        // An empty or missing roomId skips the query, so roomInfo never triggers its observer.
        this@FakeLiveActivity.playParams?.video?.roomId?.takeIf {
            it.isNotEmpty()
        }?.also {
            this@FakeLiveActivity.viewModel.queryRoomInfo(it)
        }

        this@FakeLiveActivity.getVideoPlayer().run {
            // Disables touch gestures on the player in both normal and full-screen modes.
            setIsTouchWiget(false)
            setIsTouchWigetFull(false)
        }
    }

    override fun onPrepared(url: String, vararg objects: Any?) {
        super.onPrepared(url, *objects)
        // Seeks to the simulated live position once the source is prepared.
        getVideoPlayer().run(::syncProgress)
    }
}
