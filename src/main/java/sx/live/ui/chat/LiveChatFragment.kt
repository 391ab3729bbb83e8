/*
 * Shows a live-stream chat screen: a message list fed by the chat client's flow, plus an
 * announcement banner, a pinned top image, a like button with a floating animation and a popup
 * text input. Snapshots from chatClient.chatsFlow are filtered and diffed on a background
 * dispatcher, then applied to a MultiTypeAdapter on the main thread while the view is resumed. The
 * announcement, top info and like-animation triggers come from LiveData on the shared
 * LiveViewModel. Views are wired in init, and the data observers are attached in onViewReady.
 */
package sx.live.ui.chat

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.live_fragment_live_chat.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import app.base.ext.fragmentDpToPx
import app.base.ext.getFragmentColor
import app.base.ext.getGenericClass
import app.base.ext.hide
import app.base.ext.hideKeyboard
import app.base.ext.isAtBottom
import app.base.ext.setNoDoubleClick
import app.base.ext.scrollToBottom
import app.base.ext.setRoundBackground
import app.base.ext.applyGridSpan
import app.base.ext.setupRecyclerView
import app.base.ext.show
import sx.chat.ChatModel
import sx.chat.ChatType
import sx.chat.chatClient
import sx.common.base.BaseFragment
import sx.common.bean.video.SxTopInfo
import sx.common.ext.loadImage
import sx.common.ext.showPhoto
import sx.common.view.InputPopupWindow
import sx.live.R
import sx.live.adapter.ChatModelDiffCall
import sx.live.adapter.liveChat.ChatItemViewBinder
import sx.live.adapter.liveChat.TeacherChatItemViewBinder
import sx.live.vm.LiveViewModel
import sx.net.ext.launch

@SuppressLint("NotifyDataSetChanged")
@Route(path = "/sx_live/live_chat")
class LiveChatFragment : BaseFragment<LiveViewModel>() {
    private var inputPopup: InputPopupWindow? = null

    /**
     * A null or empty announcement hides the banner entirely; otherwise the text gets a fixed
     * prefix.
     */
    private fun showAnnouncement(announcement: String?) {
        if (announcement.isNullOrEmpty()) {
            tv_announcement.hide()
        } else {
            tv_announcement.show()
            val content = SpannableString("【公告】：$announcement")
            // Bolds only characters 0 to 4, which is exactly the bracketed label at the start of
            // the prefix, so the announcement text itself stays regular weight.
            content.setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_announcement.content = content
        }
    }

    /**
     * The top block is shown only when an image URL exists; clearing with resource 0 drops the old
     * picture so it does not reappear when the block is shown again. The avatar is loaded only in
     * the visible case.
     */
    private fun showTopInfo(topInfo: SxTopInfo?) {
        if (topInfo?.imageUrl.isNullOrEmpty()) {
            top_image.hide()
            iv_top_image.setImageResource(0)
        } else {
            top_image.show()
            iv_top_image.loadImage(topInfo?.imageUrl)
            iv_top_avatar.loadImage(topInfo?.avatarUrl)
        }
    }

    override fun getLayoutId(): Int = R.layout.live_fragment_live_chat

    /**
     * Created with the fragment rather than the view, so the same adapter and its items survive
     * view recreation.
     */
    private val adapter = MultiTypeAdapter()

    override fun initViewModel() {
        // The view model is resolved from this fragment's generic type argument and fetched at
        // activity scope, not per fragment.
        val vm = getActivityViewModel<LiveViewModel>(getGenericClass(this))
        viewModel = vm
    }

    override fun init(view: View) {
        // Picks a binder per message: IMAGE messages always use TeacherChatItemViewBinder. Other
        // types use ChatItemViewBinder only when fromType is 0, so a text chat with fromType 1
        // also renders with the teacher binder.
        adapter.register(ChatModel::class)
            .to(TeacherChatItemViewBinder(), ChatItemViewBinder())
            .withKotlinClassLinker { _, model ->
                when (model.type) {
                    ChatType.IMAGE -> {
                        TeacherChatItemViewBinder::class
                    }

                    else -> {
                        if (model.fromType == 0) {
                            ChatItemViewBinder::class
                        } else {
                            TeacherChatItemViewBinder::class
                        }
                    }
                }
            }
        // 初始化适配器
        adapter.items = mutableListOf()
        recycler_view.setupRecyclerView(adapter) { _, outRect ->
            outRect.bottom = fragmentDpToPx(8)
        }.run {
            recycler_view.applyGridSpan()
            // A zero change duration stops changed rows from cross-fading when a diff rebinds
            // them.
            recycler_view.itemAnimator?.changeDuration = 0L
            recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItemPosition =
                        linearLayoutManager.findLastVisibleItemPosition()
                    // This is the last index. With an empty list it is -1, and
                    // findLastVisibleItemPosition then returns -1 too, so the new-message hint is
                    // hidden.
                    val itemCount = (recyclerView.adapter?.itemCount ?: 0) - 1
                    // 滚动到最后一条时隐藏新消息提示
                    if (lastVisibleItemPosition >= itemCount) {
                        tv_new_msg_count.hide()
                    }
                }
            })
        }
        tv_input.setRoundBackground(getFragmentColor(R.color.color_0a0909), fragmentDpToPx(100))
        tv_new_msg_count.setRoundBackground(getFragmentColor(R.color.color_fff5db), fragmentDpToPx(100))
        top_image.setRoundBackground(getFragmentColor(R.color.color_015eff), fragmentDpToPx(4))
        //加载flutter图片
        flutterView.setImages(
            fragmentDpToPx(24),
            R.mipmap.icon_flutter_1,
            R.mipmap.icon_flutter_2,
            R.mipmap.icon_flutter_3,
            R.mipmap.icon_flutter_4,
            R.mipmap.icon_flutter_5,
            R.mipmap.icon_flutter_6,
            R.mipmap.icon_flutter_7,
            R.mipmap.icon_flutter_8,
            R.mipmap.icon_flutter_9,
            R.mipmap.icon_flutter_10
        )
        // 点赞
        iv_upvote.setNoDoubleClick(100) {
            // Each tap sends one upvote and plays one local floating icon; taps closer than 100 ms
            // are ignored.
            chatClient.upvote()
            flutterView.spawnChild()
        }
        iv_top_image.setNoDoubleClick(500) {
            viewModel.topInfo.value?.imageUrl?.let { url -> url.showPhoto(it.context) }
        }
        tv_input.setNoDoubleClick(500) {
            // The popup is built once and reused. Its send callback hides the keyboard only when
            // sendMessage returns a positive code.
            if (inputPopup == null) {
                inputPopup = InputPopupWindow(requireContext()) {
                    val code = chatClient.sendMessage(it)
                    if (code > 0) {
                        hideKeyboard(activity)
                    }
                }
            }
            inputPopup?.showAtLocation(
                root,
                Gravity.BOTTOM,
                0,
                fragmentDpToPx(5)
            )
        }
    }

    override fun onViewReady(view: View) {
        val vm = viewModel
        vm.run {
            vm.launch {
                // Collection runs only while the view is at least RESUMED and restarts on each
                // resume. The previous snapshot is re-read from the adapter on each restart, so
                // the first diff matches what is on screen.
                viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    var previous: List<Any> = adapter.items.toList()
                    chatClient.chatsFlow
                        .buffer(0, BufferOverflow.DROP_OLDEST)
                        .map {
                            // Combined with the drop-oldest zero buffer above, this pause means
                            // bursts of snapshots yield at most about one diff per 200 ms, using
                            // the newest snapshot waiting.
                            delay(200)
                            val items = mutableListOf<ChatModel>()
                            for (item in it) {
                                // Only CHAT and IMAGE entries are listed; every other type in the
                                // snapshot is discarded.
                                if (item.type == ChatType.CHAT ||
                                    item.type == ChatType.IMAGE
                                ) {
                                    items.add(item)
                                }
                            }
                            // Diffs the list the adapter will hold when this result is dispatched
                            // against the filtered snapshot, with move detection. The adapter gets
                            // the new list on the main thread, right before the result is dispatched.
                            val old = previous
                            previous = items
                            items to DiffUtil.calculateDiff(ChatModelDiffCall(old, items), true)
                        }.flowOn(Dispatchers.Default)
                        .collect { (items, result) ->
                            adapter.items = items
                            // The result must be dispatched right after the matching list is
                            // assigned, or adapter positions would not line up with the diff.
                            result.dispatchUpdatesTo(adapter)
                            // Null-safe because the synthetic view can be gone if the view is torn
                            // down mid-collection.
                            recycler_view?.let {
                                // If the user was already at the bottom, the list follows new
                                // messages. Otherwise the hint appears until the scroll listener
                                // sees the last item.
                                if (it.isAtBottom()) {
                                    it.scrollToBottom()
                                    tv_new_msg_count.hide()
                                } else {
                                    tv_new_msg_count.show()
                                }
                            }
                        }
                }
            }
            emitFlutter.observe(viewLifecycleOwner) {
                flutterView.spawnChild()
            }
            vm.announcement.observe(viewLifecycleOwner) {
                showAnnouncement(it)
            }
            topInfo.observe(viewLifecycleOwner) {
                showTopInfo(it)
            }
        }
    }

    override fun onDestroyView() {
        // The popup is dismissed before the view goes away and cleared, so the next view creates a
        // fresh popup anchored to its own root.
        inputPopup?.dismiss()
        inputPopup = null
        super.onDestroyView()
    }
}
