/*
 * Builds a settings screen as a list of SettingItem rows separated by DecorationData entries, and
 * adds a throttled logout button. init registers a binder for each row type, fills items, sets up
 * the recycler view and then starts observing the view model. The WIFI row's switch writes
 * straight to AppCache, while cache clearing goes through the view model. The cache row's size is
 * refreshed only when clearResult emits.
 */
package sx.mine.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.mine_activity_setting_layout.*
import app.base.ext.lastTime
import app.base.ext.setVisibleOrGone
import app.base.ext.applyGridSpan
import app.base.ext.setupRecyclerView
import sx.common.AppGlobal
import sx.common.adapter.DecorationItemViewBinder
import sx.common.adapter.DecorationItemViewBinder.DecorationData
import sx.common.base.BaseListActivity
import sx.common.ext.getCacheSize
import sx.common.ext.initToolbar
import sx.common.util.AppCache
import sx.mine.R
import sx.mine.adapter.SettingItemViewBinder
import sx.mine.adapter.SettingItemViewBinder.SettingItem
import sx.mine.vm.SettingViewModel

@Route(path = "/mine/setting")
class SettingActivity : BaseListActivity<SettingViewModel>() {

    override fun init() {
        super.init()
        initToolbar("设置") { onBackPressed() }
        adapter.apply {
            register(
                SettingItem::class.java,
                SettingItemViewBinder({ title, switchOn ->
                    if (title == "仅在WIFI环境下下载") {
                        // Only the row with this exact title updates AppCache; switch changes on
                        // any other row are ignored here.
                        AppCache.isNoticeForNotWifi = switchOn
                    }
                }, {
                    // The dialog stays up until clearResult emits, which dismisses it in
                    // observeViewModel.
                    showLoadingDialog()
                    viewModel.clearCache()
                })
            )
            register(DecorationData::class.java, DecorationItemViewBinder())
        }
        items.apply {
            add(SettingItem("仅在WIFI环境下下载", switch = AppCache.isNoticeForNotWifi))
            add(DecorationData(10))
            add(SettingItem("账号与安全"))
            add(DecorationData())
            add(SettingItem("用户协议"))
            add(DecorationData())
            add(SettingItem("隐私政策"))
            add(DecorationData())
            add(SettingItem("消息推送设置"))
            add(DecorationData())
            // The cache size is read once here; later updates come only from the clearResult
            // observer.
            add(SettingItem("清除缓存", this@SettingActivity.getCacheSize()))
            add(DecorationData())
            add(SettingItem("意见反馈"))
            add(DecorationData())
            add(SettingItem("关于我们"))
            add(DecorationData())
        }
        recycler_view.setupRecyclerView(adapter)
        recycler_view.applyGridSpan()
        tv_login_out.setOnClickListener(ThrottleClickListener(500, this))
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.clearResult.observe(this) {
            dismissLoadingDialog()
            // The row is found by title, so this text must stay equal to the title used when the
            // list is built.
            items.forEachIndexed { index, item ->
                if (item is SettingItem && item.title == "清除缓存") {
                    item.description = this.getCacheSize()
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    // Ignores clicks that come within [delay] ms of the last recorded click
    class ThrottleClickListener(private val delay: Long, private val activity: SettingActivity) : View.OnClickListener {

        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            // lastTime is shared state from app.base.ext, and 0 lets the first click through. With
            // delay 500 and a last click at 1000, a click at 1300 is ignored and one at 1500 logs
            // out.
            if (currentTime - lastTime >= delay || lastTime == 0L) {
                lastTime = currentTime
                AppGlobal.loginOut()
                activity.finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so the button's visibility follows AppCache.isLoggedIn at that
        // moment.
        tv_login_out?.setVisibleOrGone(AppCache.isLoggedIn)
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_activity_setting_layout
    }
}
