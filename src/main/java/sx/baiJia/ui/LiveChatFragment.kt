/*
 * Shows a live room's chat as a list of messages with an optional announcement pinned at the top,
 * all read from a LiveViewModel shared with the host activity. init registers the item binders,
 * sets up the RecyclerView's spacing and scroll listener, and wires the throttled send button.
 * onViewReady then observes three LiveData streams: chatData supplies the own user id and the
 * expressions the binders use, messages rebuilds the list and decides whether to follow the
 * bottom, and announcement updates the list head and shows a popup. userScrolling and
 * scrollHandler work together: a manual scroll pauses auto-follow, and 3 seconds after scrolling
 * stops the view returns to the bottom.
 */
package sx.baiJia.ui

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.baijiayun.livecore.models.imodels.IAnnouncementModel
import com.baijiayun.livecore.models.imodels.IExpressionModel
import com.baijiayun.livecore.models.imodels.IMessageModel

import app.base.ext.applyGridSpan
import app.base.ext.fragmentDpToPx
import app.base.ext.getEditTrimmedString
import app.base.ext.lastTime
import app.base.ext.setupRecyclerView

import sx.baiJia.R
import sx.baiJia.adapter.AnnouncementItemViewBinder
import sx.baiJia.adapter.LiveChatForSelfItemViewBinder
import sx.baiJia.adapter.LiveChatItemViewBinder
import sx.baiJia.vm.LiveViewModel
import sx.base.BaseViewModel
import sx.common.base.BaseListFragment
import sx.common.ext.createPopupWindow
import sx.common.ext.showPopupWindow

/**
 * 聊天界面
 */
@Route(path = "/live/bj_live_chat")
class LiveChatFragment: BaseListFragment<BaseViewModel>() {
    /**
     * Stays false until the first non-empty messages emission, which always scrolls to the bottom.
     */
    private var initialized = false
    /**
     * Set by drag or settle and cleared by the handler, by the first load or by an own message;
     * while it is true, messages from others do not move the list.
     */
    private var userScrolling = false
    /**
     * Stays null until chatData emits, so until then a message counts as own only if its sender id
     * is also null.
     */
    private var selfUserId: String? = null
    private var announcementPopup: PopupWindow? = null
    /**
     * The same instance is given to both binders, so it is cleared and refilled in place rather
     * than replaced.
     */
    private val expressions = ArrayList<IExpressionModel>()

    private var viewModel3: LiveViewModel? = null


    override fun getLayoutId(): Int = R.layout.bj_fragment_live_chat_layout

    override fun init(view: View) {
        super.init(view)
        //初始化viewModel
        viewModel3 = getActivityViewModel(LiveViewModel::class.java)
        //消息(公告)
        adapter.register(IAnnouncementModel::class.java, AnnouncementItemViewBinder())
        // Each message is routed to the own-message binder when its sender id equals selfUserId,
        // and to the ordinary binder otherwise.
        adapter.register(IMessageModel::class)
            .to(LiveChatItemViewBinder(expressions), LiveChatForSelfItemViewBinder(expressions))
            .withKotlinClassLinker { _, item ->
                val isSelf = item.from?.userId == selfUserId
                if (isSelf) {
                    LiveChatForSelfItemViewBinder::class
                } else {
                    LiveChatItemViewBinder::class
                }
            }
        //列表
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setupRecyclerView(adapter, itemDecoration = { pos, rect ->
            val spacing = fragmentDpToPx(15)
            rect.bottom = spacing
            if (pos == 0) {
                // A message in the first row gets spacing on all four sides, while an announcement
                // there gets bottom spacing only.
                if (items[0] is IMessageModel) {
                    rect.top = rect.bottom
                    rect.left = rect.bottom
                    rect.right = rect.bottom
                }
            } else {
                // Later rows get side and bottom spacing but no top, so the gap between two rows
                // is one spacing.
                rect.left = spacing
                rect.right = spacing
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_view).applyGridSpan()
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            //滑动停止3秒后回到底部
                            scrollHandler.removeCallbacksAndMessages(null)
                            // Any earlier pending return is cancelled first, so the 3-second delay
                            // counts from the latest stop.
                            scrollHandler.sendEmptyMessageDelayed(0, 3000)
                        }
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            userScrolling = true
                        }
                        RecyclerView.SCROLL_STATE_SETTLING -> {
                            userScrolling = true
                        }
                    }
                }
            })
        //发送
        requireView().findViewById<TextView>(R.id.tv_send).setOnClickListener(ThrottledSendClickListener(fragment = this))
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewReady(view: View) {
        // first is the own user id and second is the expression list; both affect every row, so
        // the whole list is refreshed.
        viewModel3?.chatData?.observe(viewLifecycleOwner) {
            selfUserId = it?.first
            expressions.clear()
            val list = it?.second
            if (!list.isNullOrEmpty()) {
                expressions.addAll(list)
            }
            adapter.notifyDataSetChanged()
        }
        viewModel3?.messages?.observe(viewLifecycleOwner) { messages ->
            items.clear()
            if (!messages.isNullOrEmpty()) {
                items.addAll(messages)
            }
            viewModel3?.announcement?.value?.let {
                updateAnnouncement(it)
            }

            val messageCount = items.size
            if (messageCount > 0) {
                val lastMessage = items[messageCount - 1]
                // A trailing announcement is never treated as sent by the user.
                val fromUser = if (lastMessage is IMessageModel) lastMessage.from.userId == selfUserId else false
                // The first load always scrolls, and an own message scrolls and resumes following.
                // A message from someone else scrolls only when the user is not scrolling by hand.
                if (!initialized) {
                    userScrolling = false
                    initialized = true
                    scrollToBottom()
                } else if (fromUser) {
                    userScrolling = false
                    scrollToBottom()
                } else {
                    if (!userScrolling) {
                        scrollToBottom()
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }
        viewModel3?.announcement?.observe(viewLifecycleOwner) {
            showAnnouncementPopup(it)
        }
    }

    override fun onStop() {
        // The popup is hidden on stop and is shown again when the next announcement is emitted.
        announcementPopup?.dismiss()
        super.onStop()
    }

    override fun onDestroy() {
        // Pending delayed returns are dropped so none fire after the fragment is destroyed.
        scrollHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun scrollToBottom() {
        // A pending delayed return is cancelled because the list is moving to the bottom now.
        scrollHandler.removeCallbacksAndMessages(null)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager?.let { layoutManager ->
            if (layoutManager is LinearLayoutManager) {
                // The last position is placed with offset 0. With any layout manager other than a
                // LinearLayoutManager, nothing scrolls.
                layoutManager.scrollToPositionWithOffset(adapter.itemCount - 1, 0)
            }
        }
    }

    private val scrollHandler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                userScrolling = false
                // The message can arrive after the view is gone, and requireView inside
                // scrollToBottom would throw in that case.
                if (adapter.itemCount > 0 && this@LiveChatFragment.view != null) {
                    scrollToBottom()
                }
            }
        }
    }

    private fun updateAnnouncement(model: IAnnouncementModel) {
        // An announcement lives only at index 0. With no announcement at the head, non-empty
        // content is inserted and empty content is ignored. With one already there, empty content
        // removes it and anything else replaces it.
        if (items.isEmpty() || items[0] !is IAnnouncementModel) {
            if (!model.content.isNullOrEmpty()) {
                items.add(0, model)
                adapter.notifyItemInserted(0)
            }
        } else {
            if (model.content.isNullOrEmpty()) {
                items.removeAt(0)
                adapter.notifyItemRemoved(0)
            } else {
                items[0] = model
                adapter.notifyItemChanged(0)
            }
        }
    }

    private fun showAnnouncementPopup(model: IAnnouncementModel?) {
        if (model != null) {
            updateAnnouncement(model)
        }
        // A null model or empty content updates nothing further and shows no popup.
        val content = model?.content ?: return
        if (content.isEmpty()) return
        val string = SpannableString("公告：$content")
        if (!model.link.isNullOrEmpty()) {
            // The span starts at 3 to skip the three-character prefix. For example, content "abc"
            // gives "公告：abc" and a span from 3 to 6.
            string.setSpan(URLSpan(model.link), 3, content.length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (announcementPopup == null) {
            // The popup is created once and then reused for every later announcement.
            announcementPopup = context?.createPopupWindow(R.layout.bj_item_announcement_layout)
        }
        val popup = announcementPopup ?: return
        val anchor = requireView().findViewById<View>(R.id.anchor)
        popup.showPopupWindow(anchor) {
            // The text is set only when the block's receiver is a TextView.
            if (this is TextView) {
                text = string
            }
        }
    }

    /**
     * Clicks within interval ms of the last accepted click are dropped. For example, a click
     * accepted at 10000 followed by one at 10600 gives a delta of 600, which is below 1000, so the
     * second click is ignored.
     */
    class ThrottledSendClickListener(private val interval: Long = 1000, private val fragment: LiveChatFragment): View.OnClickListener {
        override fun onClick(view: View) {
            val time = System.currentTimeMillis()
            val delta = time - lastTime
            if (lastTime == 0L || delta >= interval) {
                // The time is recorded even when the input is empty, so an empty click still
                // starts a new interval.
                lastTime = time
                val text = fragment.requireView().findViewById<EditText>(R.id.et_content).getEditTrimmedString()
                if (!text.isNullOrEmpty()) {
                    // Sending means posting the trimmed text to the view model. The input is
                    // cleared only after a non-empty send.
                    fragment.viewModel3?.message?.value = text
                    fragment.requireView().findViewById<EditText>(R.id.et_content).setText("")
                }
            }
        }
    }
}
