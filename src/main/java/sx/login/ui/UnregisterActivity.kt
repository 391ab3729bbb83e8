/*
 * Account cancellation screen. The unregister button is enabled only while the agreement checkbox
 * is checked. The notice shows the cached phone number, and a list shows four kinds of data that
 * will be cleared. Tapping the agreement title opens the agreement screen. A confirmed request
 * goes through the view model, and its result comes back to onUnregisterState.
 */
package sx.login.ui

import android.text.method.LinkMovementMethod
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.login_activity_unregister.*
import app.base.ext.buildClickableText
import app.base.ext.dpToPx
import app.base.ext.getContextColor
import app.base.ext.setNoDoubleClick
import app.base.ext.setupRecyclerView
import sx.common.Agreement
import sx.common.AppGlobal
import sx.common.base.BaseActivity
import sx.common.ext.initToolbar
import sx.common.ext.navigate
import sx.common.util.ActivityTask
import sx.common.util.AppCache
import sx.login.R
import sx.login.adapter.UnregisterNoticeItemViewBinder
import sx.login.vm.UnregisterViewModel
import sx.net.bean.ResultState
import sx.net.bean.parseState

/**
 * desc   : 注销
 */
@Route(path = "/login/unregister")
class UnregisterActivity : BaseActivity<UnregisterViewModel>() {

    /**
     * Attached as the checkbox listener, so the button's enabled state always follows the box.
     */
    private fun onAgreementChecked(button: CompoundButton, checked: Boolean) {
        tv_unregister.isEnabled = checked
    }

    override fun getLayoutId(): Int = R.layout.login_activity_unregister

    override fun init() {
        initToolbar("账号注销") { onBackPressed() }
        // Cleared before the listener is attached, so no callback fires here, and the button keeps
        // its enabled state from the layout until the user toggles the box.
        cb_pass.isChecked = false
        tv_unregister.setNoDoubleClick(onClick = {
            showLoadingDialog()
            viewModel.unregister()
        })
        cb_pass.setOnCheckedChangeListener(::onAgreementChecked)
        tv_notice.text = "将${AppCache.cellphone}所绑定的账号注销，以下信息将被清空并无法找回"
        tv_agreement.setText(
            "我已阅读并同意《知行学堂用户注销协议》".buildClickableText(
                getContextColor(R.color.colorPrimary), {
                    // The span callback receives the tapped text, and only the agreement title
                    // opens the agreement screen, with UNREGISTER passed as the "agreement" extra.
                    if (it == "《知行学堂用户注销协议》") {
                        navigate("/login/agreement") { withSerializable("agreement", Agreement.UNREGISTER) }
                    }
                }, "《知行学堂用户注销协议》"
            ), TextView.BufferType.SPANNABLE
        )
        val adapter = MultiTypeAdapter()
        adapter.items = listOf(
            "身份、账户信息",
            "订单信息",
            "课程学习信息",
            "待使用优惠券"
        )
        // The items are plain strings, so this one binder renders every row.
        adapter.register(String::class.java, UnregisterNoticeItemViewBinder())
        recycler_view.setupRecyclerView(adapter, itemDecoration = { _, outRect ->
            outRect.top = dpToPx(15)
        })
        // Without LinkMovementMethod the clickable span would get no taps. The highlight colour
        // shows while the link is pressed.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        tv_agreement.highlightColor = getContextColor(R.color.color_d9d9d9)
        viewModel.resultData.observe(this, Observer(::onUnregisterState))
    }

    /**
     * 注销成功，清空缓存
     */
    private fun onUnregisterState(state: ResultState<Any>) {
        dismissLoadingDialog()
        state.parseState({
            showToast("注销成功")
            // Clears the remembered account before logging out, then closes the other activities
            // on the task. This screen is not finished here.
            AppCache.lastAccount = null
            AppGlobal.loginOut()
            ActivityTask.instanceLazy.finishOtherActivities()
        }, {
            showToast(it.msg ?: "请求失败，请重试")
        })

    }
}
