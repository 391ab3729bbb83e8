/*
 * Lets the user set a password, typed twice, after an earlier captcha step, and then either
 * registers a new account or resets a forgotten password. ARouter injection fills the captcha type
 * and captcha body before anything reads them. The commit button is enabled only while both
 * trimmed fields match and pass the length check. On commit, the password is written into the
 * injected captcha body, which goes to the view model. Its LiveData results come back through two
 * observers that close the loading dialog and report the outcome.
 */
package sx.login.ui

import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.login_activity_set_psw_layout.*
import com.alibaba.android.arouter.launcher.ARouter
import app.base.ext.afterTextChanged
import app.base.ext.getEditTrimmedString
import app.base.ext.isLengthValid
import app.base.ext.setNoDoubleClick
import app.base.ext.setupScrollView
import sx.common.CaptchaType
import sx.common.base.BaseActivity
import sx.common.bean.requestBody.CaptchaBody
import sx.common.bean.user.User
import sx.common.ext.navigate
import sx.login.R
import sx.login.vm.LoginViewModel
import sx.net.bean.ResultState
import sx.net.bean.parseState

@Route(path = "/login/set_psw")
class SetPasswordActivity : BaseActivity<LoginViewModel>() {

    /**
     * Stays REGISTER when the route passes no value. Only REGISTER and FORGET_PSW send a request;
     * any other type makes the commit click do nothing.
     */
    @Autowired(name = "captcha_type")
    @JvmField
    var captchaType: CaptchaType = CaptchaType.REGISTER

    /**
     * When this is null, the commit click does nothing, and no loading dialog is shown.
     */
    @Autowired(name = "captcha")
    @JvmField
    var captcha: CaptchaBody? = null

    override fun getLayoutId(): Int = R.layout.login_activity_set_psw_layout

    override fun init() {
        // Must run first so the click handler below sees the values passed by the route.
        ARouter.getInstance().inject(this)
        scroll_view.setupScrollView()
        tv_title.text = "设置密码"
        tv_description.text = "请输入您的密码"
        // Each watcher checks its own text against the other field's current text, so the button
        // tracks whichever field changed last. For example, "abc123" against "abc12" stays
        // disabled until the two match.
        et_psw.afterTextChanged {
            tv_commit.isEnabled = it.isLengthValid() && it == et_same_psw.getEditTrimmedString()
        }
        et_same_psw.afterTextChanged {
            tv_commit.isEnabled = it.isLengthValid() && it == et_psw.getEditTrimmedString()
        }
        tv_commit.setNoDoubleClick(onClick = {
            when (captchaType) {
                CaptchaType.REGISTER -> {
                    captcha?.run {
                        showLoadingDialog()
                        // Writes into the injected body itself, so the request carries the code
                        // and the new password together.
                        password = et_psw.getEditTrimmedString()
                        viewModel.register(this)
                    }
                }
                CaptchaType.FORGET_PSW -> {
                    captcha?.run {
                        showLoadingDialog()
                        password = et_psw.getEditTrimmedString()
                        viewModel.updatePassword(this)
                    }
                }
                else -> {
                }
            }
        })
        // Each request type has its own LiveData, so a register result never reaches the reset
        // handler.
        viewModel.userData.observe(this, Observer(::onRegisterState))
        viewModel.updatePasswordData.observe(this, Observer(::onResetState))
    }

    private fun onRegisterState(state: ResultState<User>) {
        dismissLoadingDialog()
        state.parseState({
            showToast("注册成功")
            // A success with no user still shows the toast and closes the screen, but skips the
            // login step.
            if (it != null) {
                viewModel.onLoginSuccess(it)
            }
            finish()
        }, {
            // Used when the error carries no message of its own.
            showToast(it.msg ?: "请求失败，请重试")
        })
    }

    private fun onResetState(state: ResultState<Any>) {
        dismissLoadingDialog()
        state.parseState({
            showToast("修改密码成功")
            // After a reset the user signs in again from the login screen, and this screen is
            // closed.
            navigate("/login/login")
            finish()
        }, {
            showToast(it.msg ?: "请求失败，请重试")
        })
    }
}
