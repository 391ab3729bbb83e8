/*
 * Runs the password login screen, with switches to registration, password reset, captcha login and
 * WeChat login. The agreement checkbox is stored in AppCache and enables the register, WeChat and
 * code-login buttons. Account and password validity enable the login button, which sends the
 * trimmed values to LoginViewModel. init wires every listener and then calls observeViewModel,
 * whose observers dismiss loading and then either record lastAccount and finish or show the error.
 * All click handlers share one lastClickTime for a 500 ms debounce, and debug builds let a long
 * press on the icon swap the stored server settings.
 */
package sx.login.ui

import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import app.base.ext.buildClickableText
import app.base.ext.getContextColor
import app.base.ext.getEditTrimmedString
import app.base.ext.lastTime as lastClickTime
import app.base.ext.hide
import app.base.ext.isPhoneTextView
import app.base.ext.isTextViewLengthValid
import app.base.ext.setPasswordVisible
import app.base.ext.setupScrollView
import app.base.ext.show
import sx.common.Agreement
import sx.common.CaptchaType
import sx.common.base.BaseActivity
import sx.common.base.BaseApp
import sx.common.ext.confirmDialog
import sx.common.ext.navigate
import sx.common.ext.observeMessage
import sx.common.ext.requireLogin
import sx.common.net.NetWorkApi
import sx.common.util.AppCache
import sx.login.R
import sx.login.vm.LoginViewModel
import sx.net.bean.parseState
import app.wechat.WeChatApi

/**
- Description: 登录页面View
 */
@Route(path = "/login/login")
class LoginActivity : BaseActivity<LoginViewModel>() {

    /**
     * Built lazily on the first login tap made without the agreement ticked, and the same dialog
     * is reused after that. Its clause links open the same agreement pages as tv_agreement.
     * Confirming stores acceptance and ticks cb_pass, which fires cb_pass's listener from init, so
     * the three consent-gated buttons get enabled too.
     */
    private val agreementDialog by lazy {
        confirmDialog(
            this,
            "请先仔细阅读《用户协议》和《隐私政策》确认是否同意".buildClickableText(
                getContextColor(R.color.colorPrimary),
                {
                    // it is the tapped clause text, matched exactly against the two strings passed
                    // as clickable parts after this lambda; any other text does nothing.
                    when (it) {
                        "《用户协议》" -> {
                            navigate("/login/agreement") {
                                withSerializable("agreement", Agreement.SERVICE)
                            }
                        }
                        "《隐私政策》" -> {
                            navigate("/login/agreement") {
                                withSerializable("agreement", Agreement.PRIVACY)
                            }
                        }
                    }
                }, "《用户协议》", "《隐私政策》"
            ),
            TextView.BufferType.SPANNABLE,
            onConfirm = {
                AppCache.isAgreementPassedForLogin = true
                findViewById<CheckBox>(R.id.cb_pass).isChecked = true
            })
    }

    /**
     * 输入是否合法
     */
    private fun isInputValid(): Boolean {
        // Both checks must pass; the exact phone and length rules live in the app.base.ext
        // helpers.
        return findViewById<EditText>(R.id.et_account).isPhoneTextView() &&
                findViewById<EditText>(R.id.et_psw).isTextViewLengthValid()
    }

    /**
     * Applies to every finish() in this class, including the ones after a successful login and
     * from onResume.
     */
    override fun finish() {
        super.finish()
        // 设置退出动画
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_login
    }

    override fun init() {

        findViewById<ScrollView>(R.id.scroll_view).setupScrollView()

        //处理协议内容的点击事件
        findViewById<TextView>(R.id.tv_agreement).setText(
            "点击“勾选”，则表示您已阅读并同意《用户协议》和《隐私政策》".buildClickableText(
                getContextColor(R.color.colorPrimary),
                {
                    when (it) {
                        "《用户协议》" -> {
                            navigate("/login/agreement") {
                                withSerializable("agreement", Agreement.SERVICE)
                            }
                        }
                        "《隐私政策》" -> {
                            navigate("/login/agreement") {
                                withSerializable("agreement", Agreement.PRIVACY)
                            }
                        }
                    }
                },
                "《用户协议》",
                "《隐私政策》"
            ), TextView.BufferType.SPANNABLE
        )

        //设置后点击才会生效
        findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod.getInstance()
        //点击时文字的背景色
        findViewById<TextView>(R.id.tv_agreement).highlightColor =
            getContextColor(R.color.color_d9d9d9)

        //初始状态处理

        AppCache.apply {
            // Restores the saved consent so the checkbox and the three gated buttons start as last
            // left. tv_login is not gated here; it checks cb_pass when tapped instead.
            findViewById<CheckBox>(R.id.cb_pass).isChecked = isAgreementPassedForLogin
            findViewById<TextView>(R.id.tv_register).setEnabled(isAgreementPassedForLogin)
            findViewById<TextView>(R.id.tv_wx_login).setEnabled(isAgreementPassedForLogin)
            findViewById<TextView>(R.id.tv_code_login).setEnabled(isAgreementPassedForLogin)
        }
        // Each toggle is persisted at once, so the choice carries over to the next visit.
        findViewById<CheckBox>(R.id.cb_pass).setOnCheckedChangeListener { button, isChecked ->
            AppCache.isAgreementPassedForLogin = isChecked
            findViewById<TextView>(R.id.tv_register).isEnabled = isChecked
            findViewById<TextView>(R.id.tv_wx_login).isEnabled = isChecked
            findViewById<TextView>(R.id.tv_code_login).isEnabled = isChecked
        }


        //账号
        findViewById<EditText>(R.id.et_account).setText(AppCache.lastAccount)
        // The account text is set from lastAccount before this watcher is attached, so that fill
        // does not recompute tv_login's enabled state; only later edits do.
        findViewById<EditText>(R.id.et_account).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Re-checks both fields, not just this one, so editing either can enable or
                // disable tv_login; a null editable skips the update.
                editable?.toString()?.let {
                    findViewById<TextView>(R.id.tv_login).setEnabled(isInputValid())
                }
            }
        })

        //密码
        findViewById<EditText>(R.id.et_psw).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Same rule as the account watcher: any password edit re-checks both fields.
                editable?.toString()?.let {
                    findViewById<TextView>(R.id.tv_login).setEnabled(isInputValid())
                }
            }
        })

        //立即注册按钮
        findViewById<TextView>(R.id.tv_register).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // lastClickTime is shared by all five click handlers, so the window spans buttons.
                // With lastClickTime at 1000, a tap on any of them at 1300 is dropped (300 < 500),
                // and one at 1500 passes and stores 1500. A zero value means no click has been
                // recorded yet, and it lets the tap through.
                val interval: Long = 500
                val current = System.currentTimeMillis()
                val lastTime = lastClickTime
                if (lastTime == 0L || current - lastTime >= interval) {
                    lastClickTime = current

                    // Register, forgot-password and code login all open the same captcha page and
                    // differ only in the CaptchaType passed under captcha_type.
                    navigate("/login/captcha") {
                        this.withSerializable("captcha_type", CaptchaType.REGISTER)
                    }
                }
            }
        })

        //忘记密码
        findViewById<TextView>(R.id.tv_forget_psw).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val interval: Long = 500
                val current = System.currentTimeMillis()
                val lastTime = lastClickTime
                if (lastTime == 0L || current - lastTime >= interval) {
                    lastClickTime = current
                    navigate("/login/captcha") {
                        this.withSerializable("captcha_type", CaptchaType.FORGET_PSW)
                    }
                }
            }
        })

        //查看密码
        findViewById<CheckBox>(R.id.cb_eye).setOnCheckedChangeListener { button, isChecked ->
            findViewById<EditText>(R.id.et_psw).setPasswordVisible(isChecked)
        }

        //微信登录
        findViewById<TextView>(R.id.tv_wx_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val interval: Long = 500
                val current = System.currentTimeMillis()
                val lastTime = lastClickTime
                if (lastTime == 0L || current - lastTime >= interval) {
                    lastClickTime = current
                    // No loading is shown at this point; loading starts only when a message
                    // arrives through observeMessage in observeViewModel.
                    WeChatApi.sendLoginRequest()
                }
            }
        })

        //登录按钮
        findViewById<TextView>(R.id.tv_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val interval: Long = 500
                val current = System.currentTimeMillis()
                val lastTime = lastClickTime
                if (lastTime == 0L || current - lastTime >= interval) {
                    lastClickTime = current
                    // Login stays clickable without consent. If the box is unticked, the tap opens
                    // agreementDialog instead of submitting, and the user must tap login again
                    // after confirming.
                    if (findViewById<CheckBox>(R.id.cb_pass).isChecked) {
                        // The error from an earlier failure is hidden first; the userData observer
                        // calls dismissLoadingDialog when the result arrives.
                        findViewById<TextView>(R.id.tv_error).hide()
                        showLoading()
                        viewModel.login(
                            findViewById<EditText>(R.id.et_account).getEditTrimmedString(),
                            findViewById<EditText>(R.id.et_psw).getEditTrimmedString()
                        )
                    } else {
                        agreementDialog.show()
                    }
                }
            }
        })

        //验证码登录
        findViewById<TextView>(R.id.tv_code_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val interval: Long = 500
                val current = System.currentTimeMillis()
                val lastTime = lastClickTime
                if (lastTime == 0L || current - lastTime >= interval) {
                    lastClickTime = current

                    navigate("/login/captcha") {
                        this.withSerializable("captcha_type", CaptchaType.LOGIN)
                    }
                }
            }
        })

        observeViewModel()

        // 长按图标在正式环境与测试环境之间切换
        if (BaseApp.isDebugMode) {
            findViewById<ImageView>(R.id.iv_launcher).setOnLongClickListener {
                // Only an exact match with testBaseUrl switches to release; any other base URL
                // switches to test. Only AppCache values are written here, and NetWorkApi is just
                // read.
                if (NetWorkApi.getBaseUrl() == BaseApp.testBaseUrl) {
                    AppCache.baseUrl = BaseApp.releaseBaseUrl
                    AppCache.imSocketUrl = BaseApp.releaseImSocketUrl
                    AppCache.liveAppId = BaseApp.releaseLiveAppId
                    showToast("切换为正式环境,重启生效")
                } else {
                    AppCache.baseUrl = BaseApp.testBaseUrl
                    AppCache.imSocketUrl = BaseApp.testImSocketUrl
                    AppCache.liveAppId = BaseApp.testLiveAppId
                    showToast("切换为测试环境,重启生效")
                }
                // Returning true consumes the long press.
                true
            }
        }


    }

    private fun observeViewModel() {
        viewModel.apply {
            // dismissLoadingDialog runs for every result, success or failure, before it is parsed.
            userData.observe(this@LoginActivity, { resultState ->
                dismissLoadingDialog()
                resultState.parseState({
                    findViewById<TextView>(R.id.tv_error).hide()
                    // A success carrying null data counts as a failed login and keeps the page
                    // open.
                    if (it != null) {
                        viewModel.onLoginSuccess(it)
                        // lastAccount is taken from AppCache.cellphone after onLoginSuccess(it)
                        // has run, not from the typed account field.
                        AppCache.lastAccount = AppCache.cellphone
                        showToast("登陆成功")
                        finish()
                    } else {
                        showToast("登陆失败,请重试")
                    }
                }, {
                    // Password-login failures show inline in tv_error, with a network-error text
                    // when msg is null. WeChat failures below use a toast instead.
                    findViewById<TextView>(R.id.tv_error).show()
                    findViewById<TextView>(R.id.tv_error).text = it.msg ?: "网络错误"
                })
            })
            wechatLoginData.observe(this@LoginActivity, { resultState ->
                dismissLoadingDialog()
                resultState.parseState({
                    // A success with a null payload does nothing beyond dismissing loading.
                    it?.apply {
                        // When isBind is 0, the WeChat account goes to phone binding and carries
                        // openId to the captcha page. Any other value logs in with currentMember.
                        // If currentMember is null, nothing happens and no toast is shown.
                        if (isBind == 0) {
                            navigate("/login/captcha") {
                                this.withSerializable(
                                    "captcha_type", CaptchaType.BIND_PHONE
                                )
                                this.withString("open_id", openId)
                            }
                        } else {
                            currentMember?.let {
                                showToast("登陆成功")
                                viewModel.onLoginSuccess(it)
                                finish()
                            }
                        }
                    }
                }, {
                    showToast(it.msg ?: "请求失败，请重试")
                })
            })
        }

        //监听微信消息
        observeMessage {
            // Each message from observeMessage starts a WeChat login with its payload, and the
            // wechatLoginData observer calls dismissLoadingDialog for the result.
            showLoading()
            viewModel.loginByWechat(it)
        }
    }

    override fun onResume() {
        // Once logged in (e.g. after binding a phone on the captcha page), the block runs before
        // super.onResume. It records lastAccount from cellphone and closes the page in the same way
        // as a login does.
        requireLogin(null) {
            AppCache.lastAccount = AppCache.cellphone
            finish()
        }
        // The login check runs before the base class resume logic, so finish() may already be
        // requested when super.onResume runs.
        super.onResume()
    }

}
