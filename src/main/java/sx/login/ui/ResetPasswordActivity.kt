/*
 * Lets a logged-in user change their password. They type the old password and the new one twice,
 * and the next button is enabled only while the new-password rules hold. A throttled click sends
 * the cached cellphone number and both trimmed passwords to the view model. Its result either logs
 * the user out and navigates away, or shows the error message. When opened with is_force, the
 * screen shows a first-login notice, and leaving by back also logs the user out.
 */
package sx.login.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import app.base.ext.hide
import app.base.ext.isLengthValid
import app.base.ext.isTextViewLengthValid
import app.base.ext.lastTime
import app.base.ext.setupScrollView
import app.base.ext.show
import app.base.ext.getEditTrimmedString
import sx.common.AppGlobal
import sx.common.base.BaseActivity
import sx.common.bean.requestBody.ResetPasswordBody
import sx.common.ext.initToolbar
import sx.common.ext.navigateReset
import sx.common.util.AppCache
import sx.login.R
import sx.login.vm.LoginViewModel
import sx.net.bean.parseState

@Route(path = "/login/reset_psw")
class ResetPasswordActivity : BaseActivity<LoginViewModel>() {
    override fun getLayoutId(): Int = R.layout.login_activity_reset_psw

    /**
     * Filled by ARouter.inject in init; false unless the caller passes is_force.
     */
    @Autowired(name = "is_force")
    @JvmField
    var isForce = false

    // Ignores clicks that follow the previous accepted click within [delay] milliseconds.
    class ThrottledClickListener(
        private val delay: Long,
        private val activity: ResetPasswordActivity
    ) : View.OnClickListener {
        /**
         * The throttle state is the imported lastTime value, not a field of this listener. For
         * example, with delay 500 and clicks at 1000, 1300 and 1600 ms, the first is accepted when
         * lastTime is 0, the second is dropped (300 < 500), and the third is accepted (600 ≥ 500).
         */
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            val duration = currentTime - lastTime
            // lastTime is updated before the cellphone check below, so a click that returns early
            // still starts a new throttle window.
            if (lastTime == 0L || duration >= delay) {
                lastTime = currentTime

                activity.apply {
                    // With no cached cellphone, the early return leaves onClick without showing
                    // loading or sending a request.
                    val username = AppCache.cellphone ?: return
                    showLoading()
                    viewModel.resetPassword(
                        ResetPasswordBody(
                            username,
                            findViewById<EditText>(R.id.et_old_psw).getEditTrimmedString(),
                            findViewById<EditText>(R.id.et_new_psw).getEditTrimmedString()
                        )
                    )
                }
            }
        }
    }

    override fun init() {

        ARouter.getInstance().inject(this)

        initToolbar(title = "重置密码", onNavigationClick = { onBackPressed() })

        findViewById<ScrollView>(R.id.scroll_view).setupScrollView()

        // The notice text is set only on the forced path; otherwise the view is just hidden.
        if (isForce) {
            findViewById<TextView>(R.id.tv_notice).apply {
                show()
                text = "温馨提示：检测到你是首次默认密码登录，为了您的账号安全请修改密码"
            }
        } else {
            findViewById<TextView>(R.id.tv_notice).apply {
                hide()
            }
        }

        findViewById<EditText>(R.id.et_old_psw)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    s?.let { editable ->
                        editable.toString()
                        val newPsw = findViewById<EditText>(R.id.et_new_psw)
                        // Editing the old password recomputes the button state from the new and
                        // confirm fields only, so the old password's content does not affect
                        // whether the button is enabled.
                        findViewById<TextView>(R.id.tv_next).isEnabled = newPsw.isTextViewLengthValid()
                                && newPsw.getEditTrimmedString() == findViewById<EditText>(R.id.et_same_psw).getEditTrimmedString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

        findViewById<EditText>(R.id.et_new_psw)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    s?.let { editable ->
                        val password = editable.toString()
                        // Each field checks its own raw text against the other field's trimmed
                        // text. So "abc " and "abc" differ when the space is in the field being
                        // typed.
                        findViewById<TextView>(R.id.tv_next).isEnabled = password.isLengthValid()
                                && password == findViewById<EditText>(R.id.et_same_psw).getEditTrimmedString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

        findViewById<EditText>(R.id.et_same_psw)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    s?.let { editable ->
                        val password = editable.toString()
                        // This mirrors the new-password watcher from the other side, so the button
                        // state stays correct whichever of the two fields changes last.
                        findViewById<TextView>(R.id.tv_next).isEnabled = password.isLengthValid()
                                && password == findViewById<EditText>(R.id.et_new_psw).getEditTrimmedString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        // 500 ms is the minimum gap between accepted submit clicks.
        findViewById<TextView>(R.id.tv_next).setOnClickListener(ThrottledClickListener(500, this))

        // The loading dialog opened by the click is dismissed before the result is examined, so it
        // closes on success and on error alike.
        viewModel.updatePasswordData.observe(this) { resultState ->
            dismissLoadingDialog()
            // On success the session is ended and this screen finished before navigateReset is
            // called with this screen's route. A missing error message falls back to a generic
            // retry text.
            resultState.parseState(onSuccess = {
                showToast("修改密码成功")
                AppGlobal.loginOut()
                finish()
                navigateReset("/login/reset_psw")
            }, onError = {
                showToast(it.msg ?: "请求失败，请重试")
            })
        }
    }

    override fun onBackPressed() {
        // A forced reset that is abandoned logs the user out.
        if (isForce) {
            AppGlobal.loginOut()
        }
        // The logout above runs before the default back handling finishes the activity.
        super.onBackPressed()
    }
}
