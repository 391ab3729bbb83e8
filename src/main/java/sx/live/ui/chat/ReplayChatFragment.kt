/*
 * Shows a replay's chat messages up to the current playback position, along with the room's
 * announcement and pinned top image. init registers the item binders, sets up the list and wires
 * the top-image tap, and it stores the activity-scoped ReplayViewModel that onViewReady depends
 * on. While the view is resumed, each playback progress value is turned into a filtered message
 * list and a diff on a background dispatcher, then applied to the adapter on the main thread. Room
 * info updates set startTime, which that filter reads, trigger the chat query and refresh the
 * announcement and top image.
 */
package sx.live.ui.chat

import android.annotation.SuppressLint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.imageview.ShapeableImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import app.base.ext.fragmentDpToPx
import app.base.ext.getFragmentColor
import app.base.ext.hide
import app.base.ext.isAtBottom
import app.base.ext.lastTime
import app.base.ext.scrollToBottom
import app.base.ext.setRoundBackground
import app.base.ext.applyGridSpan
import app.base.ext.setupRecyclerView
import app.base.ext.show
import sx.chat.MessageType
import sx.common.base.BaseFragment
import sx.common.bean.video.SxChatModel
import sx.common.bean.video.SxRoomInfo
import sx.common.bean.video.SxTopInfo
import sx.common.ext.loadImage
import sx.common.ext.showPhoto
import sx.common.view.ExpandableTextView
import sx.live.R
import sx.live.adapter.SxChatModelDiffCall
import sx.live.adapter.replayChat.ChatItemViewBinder
import sx.live.adapter.replayChat.TeacherChatItemViewBinder
import sx.live.vm.ReplayChatViewModel
import sx.live.vm.ReplayViewModel
import sx.net.ext.launch

/**
 * @description: 回放聊天
 */
@Route(path = "/sx_live/replay_chat")
@SuppressLint("NotifyDataSetChanged")
class ReplayChatFragment : BaseFragment<ReplayChatViewModel>() {

    /**
     * Activity-scoped model that supplies playback progress and room info; onViewReady wires
     * nothing while it is still null.
     */
    private var replayViewModel: ReplayViewModel? = null

    private val adapter = MultiTypeAdapter()
    /**
     * Only the initial backing list, because each progress update replaces adapter.items with a
     * freshly built list.
     */
    private val chatList = arrayListOf<SxChatModel>()

    /**
     * Offset added to playback progress before comparing with message times; for example, with
     * startTime 1000 and progress 250, only messages with time below 1250 are shown. It is 0 until
     * room info arrives.
     */
    private var startTime = 0L

    override fun init(view: View) {
        replayViewModel = getActivityViewModel(ReplayViewModel::class.java)

        // Assistant image messages always use the teacher binder, flag 0 uses the plain chat
        // binder, and any other flag falls back to the teacher binder.
        adapter.register(SxChatModel::class)
            .to(TeacherChatItemViewBinder(), ChatItemViewBinder())
            .withKotlinClassLinker { position: Int, data: SxChatModel ->
                when {
                    data.messageType == MessageType.ON_ASSISTANT_IMG.command -> {
                        TeacherChatItemViewBinder::class
                    }

                    data.flag == 0 -> {
                        ChatItemViewBinder::class
                    }

                    else -> {
                        TeacherChatItemViewBinder::class
                    }
                }
            }
        adapter.items = chatList

        // The decoration gives each item 8dp of bottom spacing.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setupRecyclerView(adapter) {
                _: Int, outRect: Rect ->
            outRect.bottom = fragmentDpToPx(8)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).applyGridSpan()

        requireView().findViewById<FrameLayout>(R.id.top_image)
            .setRoundBackground(getFragmentColor(R.color.color_015eff), fragmentDpToPx(4))

        requireView().findViewById<ImageView>(R.id.iv_top_image).setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // Taps within 500 ms of the last accepted tap are ignored, and a lastTime of 0 means
            // no tap has been accepted yet.
            if (lastTime == 0L || (currentTime - lastTime) >= 500L) {
                lastTime = currentTime

                // The URL is read at tap time, so it follows later room info updates; nothing
                // opens if any link in the chain is null.
                replayViewModel?.roomInfo?.value?.topImage?.imageUrl?.let { url ->
                    url.showPhoto(it.context)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.live_fragment_replay_chat
    }

    override fun onViewReady(view: View) {
        replayViewModel?.let {
            it.launch {
                // Collection restarts each time the view lifecycle reaches RESUMED and is
                // cancelled when it drops below that state.
                viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    // Reset on every restart so the first diff is taken against what the adapter
                    // currently shows.
                    var lastItems: List<Any> = adapter.items
                    // A zero-size buffer that drops the oldest value keeps only the latest
                    // progress while a diff is still running, and non-positive progress is
                    // skipped, so the list is not cleared at position 0.
                    it.onProgress
                        .buffer(0, BufferOverflow.DROP_OLDEST)
                        .filter { it > 0 }
                        .map { progress: Int ->
                            val newList = mutableListOf<SxChatModel>()

                            viewModel.chatInfo.value?.forEach {
                                // The comparison is strict, so a message timed exactly at progress
                                // plus startTime appears on the next tick; seeking backwards
                                // produces a shorter list, and the diff removes the extra rows.
                                if ((progress + startTime) > it.time) {
                                    newList.add(it)
                                }
                            }

                            // The diff is computed against the previously built list, which replaces the
                            // items on the main thread before this one. Passing true also detects moved items.
                            val diffResult = DiffUtil.calculateDiff(
                                SxChatModelDiffCall(lastItems, newList), true
                            )
                            lastItems = newList

                            // The list and its diff travel together, so the main thread applies
                            // the exact pair that was computed.
                            newList to diffResult
                        }
                        .flowOn(Dispatchers.Default)
                        .collect { (newList, diff) ->
                            adapter.items = newList
                            // items is assigned before dispatching, so the binders notified by the
                            // diff read the new list.
                            diff.dispatchUpdatesTo(adapter)

                            this@ReplayChatFragment.view?.findViewById<RecyclerView>(R.id.recycler_view)?.let {
                                // Auto-scroll happens only when the list is already at the bottom,
                                // which leaves a user who scrolled up in place.
                                if (it.isAtBottom()) {
                                    it.scrollToBottom()
                                }
                            }
                        }
                }
            }

            it.roomInfo.observe(viewLifecycleOwner) {
                onRoomInfoChanged(it)
            }
        }
    }

    private fun onRoomInfoChanged(roomInfo: SxRoomInfo?) {
        // Null room info resets the offset to 0.
        startTime = roomInfo?.startTime ?: 0

        // A query is issued on every emission carrying a non-empty key. Its result reaches
        // chatInfo, which is only read again on the next progress value.
        roomInfo?.lecturerLivingSecretKey?.let {
            if (it.isNotEmpty()) {
                viewModel.queryChatInfo(roomInfo.token?.token ?: "", it)
            }
        }

        showAnnouncement(roomInfo?.announcement)
        showTopImage(roomInfo?.topImage)
    }

    private fun showAnnouncement(text: String?) {
        val view = requireView().findViewById<ExpandableTextView>(R.id.tv_announcement)
        if (text.isNullOrEmpty()) {
            view.hide()
        } else {
            view.show()
            // The bold span covers the first four characters, the bracketed label, and leaves the
            // colon and the text plain.
            val spannableString = SpannableString("【公告】：${text}")
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view.content = spannableString
        }
    }

    private fun showTopImage(topInfo: SxTopInfo?) {
        // A null or empty URL hides the container and clears the image, so a stale picture does
        // not remain.
        if (topInfo?.imageUrl.isNullOrEmpty()){
            requireView().findViewById<FrameLayout>(R.id.top_image).hide()
            requireView().findViewById<ImageView>(R.id.iv_top_image).setImageResource(0)
        }else {
            requireView().findViewById<FrameLayout>(R.id.top_image).show()
            requireView().findViewById<ImageView>(R.id.iv_top_image)
                .loadImage(topInfo?.imageUrl)

            requireView().findViewById<ShapeableImageView>(R.id.iv_top_avatar)
                .loadImage(topInfo?.avatarUrl)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
