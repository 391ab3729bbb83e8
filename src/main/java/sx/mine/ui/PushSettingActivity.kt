/*
 * Shows two push switches, receive push messages and class reminders, built from the PushState the
 * server returns. Flipping one edits that field of the kept PushState and sends the whole state
 * back. A failed send shows a toast and reloads the state so the switches match it again. Each
 * load rebuilds the list from scratch.
 */
package sx.mine.ui

import android.annotation.SuppressLint
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.mine_activity_push_setting_layout.*
import app.base.ext.setupRecyclerView
import sx.common.adapter.DecorationItemViewBinder
import sx.common.adapter.DecorationItemViewBinder.DecorationData
import sx.common.base.BaseListActivity
import sx.common.bean.PushState
import sx.common.ext.initToolbar
import sx.mine.R
import sx.mine.adapter.SettingItemViewBinder
import sx.mine.adapter.SettingItemViewBinder.SettingItem
import sx.mine.vm.PushSetViewModel
import sx.net.bean.ResultState
import sx.net.bean.parseState

@Route(path = "/mine/push_set")
class PushSettingActivity : BaseListActivity<PushSetViewModel>() {

    /**
     * Null until the first successful load; until then, switch changes are ignored.
     */
    private var pushState: PushState? = null

    override fun getLayoutId(): Int = R.layout.mine_activity_push_setting_layout

    override fun getLoadingTargetView(): View = recycler_view

    override fun retryLoad() {
        showLoading()
        viewModel.requestPushState()
    }

    override fun init() {
        super.init()
        initToolbar("消息推送设置") { onBackPressed() }
        adapter.register(SettingItem::class.java, SettingItemViewBinder({ title, switchOn ->
            pushState?.let {
                val value = if (switchOn) 1 else 0
                // Switches are told apart by their title, so any title other than "接收推送消息" changes
                // the lesson reminder.
                if (title == "接收推送消息") it.isReceivePushMessage = value else it.isReceiveLessonRemind = value
                viewModel.updatePushState(it)
            }
        }))
        adapter.register(DecorationData::class.java, DecorationItemViewBinder())
        recycler_view.setupRecyclerView(adapter)
        viewModel.pushStateData.observe(this) { onPushState(it) }
        // A failed update reloads the saved state, so the switches show it again.
        viewModel.updatePushStateData.observe(this) { state ->
            state.parseState({}, {
                showToast(it.msg ?: "设置失败，请重试")
                viewModel.requestPushState()
            })
        }
        retryLoad()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onPushState(state: ResultState<PushState>) {
        // Clearing before parsing means a failed load leaves an empty list behind the error view.
        items.clear()
        state.parseState({
            pushState = it
            items.add(SettingItem("接收推送消息", switch = it.isReceivePushMessage == 1))
            items.add(DecorationData())
            items.add(SettingItem("上课提醒", switch = it.isReceiveLessonRemind == 1))
            items.add(DecorationData())
            showContent()
        }, { showError() })
        // Rows go from none to four or back, so the whole adapter is refreshed.
        adapter.notifyDataSetChanged()
    }
}
