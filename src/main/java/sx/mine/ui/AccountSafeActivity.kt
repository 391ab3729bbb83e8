/*
 * Shows the account and security settings as a list, a password-reset row and an account-deletion
 * row, each followed by a decoration item. It fills the `adapter` and `items` supplied by
 * `BaseListActivity` and attaches them to `recycler_view`.
 */
package sx.mine.ui

import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.mine_activity_account_safe_layout.*
import sx.base.BaseViewModel
import app.base.ext.applyGridSpan
import app.base.ext.setupRecyclerView
import sx.common.adapter.DecorationItemViewBinder
import sx.common.base.BaseListActivity
import sx.common.ext.initToolbar
import sx.mine.R
import sx.mine.adapter.SettingItemViewBinder

@Route(path = "/mine/account_safe")
class AccountSafeActivity : BaseListActivity<BaseViewModel>() {

    override fun getLayoutId(): Int = R.layout.mine_activity_account_safe_layout

    override fun init() {
        // The base initialization runs before this screen touches the inherited `adapter` and
        // `items`.
        super.init()
        initToolbar(title = "账号与安全") { onBackPressed() }
        // One binder is registered per item class so that the adapter can match each entry in
        // `items` to a view.
        adapter.run {
            register(SettingItemViewBinder.SettingItem::class.java, SettingItemViewBinder())
            register(DecorationItemViewBinder.DecorationData::class.java, DecorationItemViewBinder())
        }
        // The order of the adds is the display order: row, decoration, row, decoration.
        items.run {
            add(SettingItemViewBinder.SettingItem("重置密码"))
            add(DecorationItemViewBinder.DecorationData())
            add(SettingItemViewBinder.SettingItem("注销账号"))
            add(DecorationItemViewBinder.DecorationData())
        }
        recycler_view.run {
            setupRecyclerView(this@AccountSafeActivity.adapter)
            applyGridSpan()
        }
    }
}
