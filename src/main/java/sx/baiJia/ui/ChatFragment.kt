/*
 * Shows the replay chat list and keeps it pinned to the newest message unless the user is
 * scrolling. Messages and an expression map come from the activity-scoped ReplayViewModel, which
 * is observed in onViewReady. Each update replaces the data and redraws every row. A scroll
 * listener sets a flag while the user scrolls, and a Handler message clears it three seconds after
 * scrolling stops.
 */
package sx.baiJia.ui

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.baijiayun.playback.bean.models.imodels.IMessageModel
import sx.baiJia.R
import sx.baiJia.adapter.ChatItemViewBinder
import sx.baiJia.vm.ReplayViewModel
import sx.base.BaseViewModel
import app.base.ext.fragmentDpToPx
import app.base.ext.applyGridSpan
import app.base.ext.setupRecyclerView
import sx.common.base.BaseListFragment

@Route(path = "/live/bj_chat")
class ChatFragment :
    BaseListFragment<BaseViewModel>() {

    private var viewModel2: ReplayViewModel? = null
    /**
     * The same map instance is passed to ChatItemViewBinder in init, and updateExpressions refills
     * it in place.
     */
    private val expressions = HashMap<String, String>()
    private val updateExpressions: (Map<String, String>?) -> Unit = {
        expressions.clear()
        if (!it.isNullOrEmpty()) {
            expressions.putAll(it)
        }
        adapter.notifyDataSetChanged()
    }

    // 记录第一次加载到数据的状态
    private var firstDataReceived = false

    // 滚动状态标志
    private var userScrolling = false

    // 定时器实现（3秒无滚动自动恢复）
    private val scrollHandler = object : Handler(Looper.getMainLooper()) {
        // Runs three seconds after the list goes idle. The itemCount check keeps scrollToBottom
        // from targeting position -1.
        override fun handleMessage(msg: Message) {
            userScrolling = false
            if (adapter.itemCount > 0) {
                scrollToBottom()
            }
        }
    }

    override fun init(view: View) {
        super.init(view)
        viewModel2 = this.getActivityViewModel(ReplayViewModel::class.java)
        adapter.register(IMessageModel::class.java, ChatItemViewBinder(expressions))

        view.findViewById<RecyclerView>(R.id.recycler_view).also {
            // The first row gets 15 dp above it, and every row gets 15 dp below it.
            it.setupRecyclerView(adapter, itemDecoration = { i, o ->
                if (i == 0) {
                    o.top = fragmentDpToPx(15)
                }
                o.bottom = fragmentDpToPx(15)
            })

            it.applyGridSpan()

            // 添加滚动监听
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> userScrolling = true
                        RecyclerView.SCROLL_STATE_SETTLING -> userScrolling = true
                        // Each return to idle cancels any pending resume and restarts the 3000 ms
                        // countdown. Repeated flings therefore keep auto-scroll off until the list
                        // has been still for three seconds.
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            scrollHandler.removeCallbacksAndMessages(null)
                            scrollHandler.sendEmptyMessageDelayed(0, 3000) // 3秒后恢复自动滚动
                        }
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        // Stops a queued resume from running after the fragment is destroyed.
        scrollHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private val updateMessages: (List<IMessageModel>?) -> Unit = { data ->
        items.clear()
        if (!data.isNullOrEmpty()) {
            items.addAll(data)
        }
        // 首次加载时跳转底部
        if (items.isNotEmpty()) {
            // The first non-empty list always jumps to the bottom, whatever the flag says. Later
            // lists jump only while userScrolling is false. An empty list never scrolls, so
            // firstDataReceived stays false until data arrives.
            if (!firstDataReceived) {
                userScrolling = false
                firstDataReceived = true
                // 第一次接收到数据后立即滚动到底部
                scrollToBottom()
            } else if (!userScrolling) {
                // 后续数据更新时，如果用户没有手动滚动，则自动滚动到底部
                scrollToBottom()
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun scrollToBottom() {
        // A direct jump makes any pending resume pointless, so it is cancelled.
        scrollHandler.removeCallbacksAndMessages(null)
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.let { recyclerView ->
            val layoutManager = recyclerView.layoutManager
            // With 20 items, this targets position 19 at offset 0.
            if (layoutManager is LinearLayoutManager) {
                // 滚动到底部
                layoutManager.scrollToPositionWithOffset(adapter.itemCount - 1, 0)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.bj_fragment_chat_layout

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewReady(view: View) {
        // 观察数据变化
        viewModel2?.chatData?.observe(viewLifecycleOwner, updateExpressions)
        // Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel2?.messages?.observe(viewLifecycleOwner, updateMessages)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
