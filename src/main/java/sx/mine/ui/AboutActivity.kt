/*
 * Builds the about screen: a version label, an agreement sentence with two tappable titles, and a
 * check-for-update row. `init` wires the views, starts observing `viewModel.appVersionInfo`, then
 * asks the view model for update info. That LiveData is shared by two readers. The observer styles
 * `tv_new` from it, and the click handler reads its current value to decide whether to start a
 * download. The agreement checkbox appears only for logged-out users, and its state is written to
 * `AppCache`. Leaving the screen releases the `DownloadManager` singleton.
 */
package sx.mine.ui

import android.text.method.LinkMovementMethod
import android.widget.CompoundButton
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.mine_activity_about_layout.*
import app.base.ext.buildClickableText
import app.base.ext.getContextColor
import app.base.ext.getViewColor
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.setRoundBackground
import app.base.ext.setupScrollView
import app.base.ext.show
import app.base.ext.viewDpToPx
import sx.common.Agreement
import sx.common.base.BaseActivity
import sx.common.base.BaseApp
import sx.common.bean.AppVersionInfo
import sx.common.ext.initToolbar
import sx.common.ext.navigate
import sx.common.util.AppCache
import sx.common.util.AppUpdateManager
import sx.mine.R
import sx.mine.vm.AboutViewModel
import sx.net.bean.ResultState
import sx.net.bean.parseState
import com.azhon.appupdate.manager.DownloadManager

@Route(path = "/mine/about")
class AboutActivity : BaseActivity<AboutViewModel>() {

    override fun getLayoutId(): Int = R.layout.mine_activity_about_layout

    override fun init() {
        initToolbar(title = "关于我们") { onBackPressed() }
        scroll_view.setupScrollView()

        // Logged-in users get no checkbox and a plain statement, while logged-out users get a
        // checkbox and wording that ties agreement to ticking it.
        val description = if (AppCache.isLoggedIn) {
            cb_pass.hide()
            "我已阅读并同意《用户协议》和《隐私政策》"
        } else {
            cb_pass.show()
            // The stored value is restored before the listener is attached, so restoring it does
            // not call `saveAgreementChecked`.
            cb_pass.isChecked = AppCache.isAgreementPassedForLogin
            cb_pass.setOnCheckedChangeListener(::saveAgreementChecked)
            "点击“勾选”，则表示您已阅读并同意《用户协议》和《隐私政策》"
        }
        // `buildClickableText` takes a colour, a tap callback and the strings to mark, and
        // `SPANNABLE` keeps the resulting spans on the view.
        tv_agreement.setText(
            description.buildClickableText(
                getContextColor(R.color.colorPrimary),
                { text ->
                    when {
                        // The tapped text must match a marked string below exactly, and both must
                        // match the wording in description.
                        text == "《用户协议》" -> {
                            navigate("/login/agreement") {
                                withSerializable("agreement", Agreement.SERVICE)
                            }
                        }
                        text == "《隐私政策》" -> {
                            navigate("/login/agreement") {
                                withSerializable("agreement", Agreement.PRIVACY)
                            }
                        }
                    }
                },
                "《用户协议》", "《隐私政策》"
            ),
            TextView.BufferType.SPANNABLE
        )

        // Without `LinkMovementMethod` the clickable spans get no taps, and `highlightColor` sets
        // the colour shown while a span is pressed.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        tv_agreement.highlightColor = getContextColor(R.color.color_d9d9d9)

        // For example, a `versionName` of 2.3.0 shows as V2.3.0.
        tv_version.text = "V%s".format(BaseApp.versionName)

        check_container.setOnClickListener {
            // ignore clicks that come within 500 ms of the previous one
            val currentTimeMillis = System.currentTimeMillis()
            if (lastTime == 0L || currentTimeMillis - lastTime >= 500L) {
                lastTime = currentTimeMillis
                // The click sends no request of its own and only uses the latest state. While the
                // request is pending or has failed, or the data is null, the click does nothing.
                // Only `isForce == 1` counts as a forced update, and any other value is treated as
                // optional.
                val value = viewModel.appVersionInfo.value
                if (value is ResultState.Success && value.data != null) {
                    value.data?.let {
                        AppUpdateManager.instance.startDownload(
                            this@AboutActivity, it.isForce == 1, 0, it.newestVersionNo,
                            it.content, it.upgradeFilePath
                        )
                    }
                }
            }
        }
        // Observation starts before the request is sent.
        observeAppVersion()

        viewModel.requestAppUpdateInfo()
    }

    /**
     * The signature matches `CompoundButton.OnCheckedChangeListener`, so this can be passed as a
     * function reference, and `buttonView` is unused.
     */
    private fun saveAgreementChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        AppCache.isAgreementPassedForLogin = isChecked
    }

    private fun observeAppVersion() {
        // A success with null data means no newer version, so `tv_new` becomes plain grey 13sp
        // text with no background. Non-null data turns it into a small white-on-primary "New"
        // badge, and an error shows a toast instead.
        viewModel.appVersionInfo.observe(this) { state ->
            state?.parseState<AppVersionInfo?>({
                tv_new?.run {
                    if (it == null) {
                        text = "已是最新版本"
                        textSize = 13f
                        background = null
                        setTextColor(getViewColor(R.color.gray))
                    } else {
                        text = "New"
                        textSize = 10f
                        setRoundBackground(getViewColor(R.color.colorPrimary), viewDpToPx(2))
                        setTextColor(getViewColor(R.color.white))
                    }
                }
            }, {
                showToast("版本更新获取失败")
            })
        }
    }

    override fun onDestroy() {
        // The manager is released before `super.onDestroy()`, every time this screen is destroyed.
        DownloadManager.getInstance()?.release()
        super.onDestroy()
    }
}
