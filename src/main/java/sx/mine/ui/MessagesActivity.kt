/*
 * Lists the user's messages with pull-to-refresh and a toolbar action that marks every unread
 * message as read. Loading goes through MessageViewModel. Its messagesData result replaces items
 * and switches between content, empty and error states. Its stateData result, from
 * changeReadState, either marks all local items read or shows a toast with the error.
 */
package sx.mine.ui

import android.annotation.SuppressLint
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.mine_activity_messages_layout.*
import app.base.ext.dpToPx
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefresh
import sx.common.base.BaseListActivity
import sx.common.bean.MessageInfo
import sx.common.ext.initToolbar
import sx.mine.R
import sx.mine.adapter.MessageItemViewBinder
import sx.mine.vm.MessageViewModel
import sx.net.bean.ResultState
import sx.net.bean.parseState

@Route(path = "/mine/messages")
class MessagesActivity : BaseListActivity<MessageViewModel>() {

    override fun getLayoutId(): Int = R.layout.mine_activity_messages_layout

    /**
     * Loading, empty and error views are shown over the refresh layout.
     */
    override fun getLoadingTargetView(): View = smart_refresh_layout

    /**
     * Retry reloads the list. The loading view gives way once handleListState shows content, empty
     * or error.
     */
    override fun retryLoad() {
        showLoading()
        viewModel.loadMessages()
    }

    override fun init() {
        super.init()
        // Collects only unread message numbers; if none are unread, no request and no loading
        // dialog happen.
        initToolbar(title = "我的消息", rightText = "全部已读", onRightClick = {
            val needReadMessages = arrayListOf<String>()
            items.forEach { if (it is MessageInfo && !it.isRead) needReadMessages.add(it.messageNo) }
            if (needReadMessages.isNotEmpty()) {
                showLoadingDialog()
                viewModel.changeReadState(needReadMessages)
            }
        }, onNavigationClick = {
            onBackPressed()
        })
        adapter.register(MessageInfo::class.java, MessageItemViewBinder())
        // Every item gets 15 dp left, right and bottom, but only the first gets a top margin. The
        // gap between rows is therefore 15 dp, not 30.
        recycler_view.setupRecyclerView(adapter, itemDecoration = { pos, r ->
            val space = dpToPx(15)
            r.left = space
            r.right = space
            r.bottom = space
            if (pos == 0) {
                r.top = space
            }
        })
        smart_refresh_layout.setupRefresh({
            viewModel.loadMessages()
        })
        smart_refresh_layout.autoRefresh()
        viewModel.loadMessages()
        observeData()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeData() {
        viewModel.messagesData.observe(this) {
            handleListState(it)
        }
        viewModel.stateData.observe(this) {
            handleReadState(it)
        }
    }

    /**
     * Always ends the refresh animation before applying the result.
     */
    private fun handleListState(state: ResultState<List<MessageInfo>>) {
        smart_refresh_layout.finishRefresh()
        // Cleared before parsing, so an empty or failed load leaves no stale rows.
        items.clear()
        state.parseState(onSuccess = {
            if (it.isNullOrEmpty()) {
                showEmpty()
            } else {
                showContent()
                items.addAll(it)
            }
        }, onError = {
            showError()
        })
        adapter.notifyDataSetChanged()
    }

    /**
     * The dialog opened by the "mark all read" tap is dismissed whatever the outcome.
     */
    private fun handleReadState(state: ResultState<*>) {
        dismissLoadingDialog()
        // Success sets readState to 2 on every loaded message, not only those sent, without
        // reloading from the server.
        state.parseState(onSuccess = {
            items.forEach { any ->
                if (any is MessageInfo) {
                    // 批量标为已读，我本地模拟处理
                    any.readState = 2
                }
            }
            adapter.notifyDataSetChanged()
        }, onError = {
            showToast(it.msg ?: "请求失败，请重试")
        })
    }
}
