/*
 * Lets the user replace the account phone number by requesting a captcha for a new number and then
 * verifying it with the code typed in. Two text watchers enable or disable the request and next
 * buttons from the current input, a flag and a countdown. A click shows a loading dialog and calls
 * the view model. The matching LiveData observer dismisses the dialog and handles the result. A
 * successful send starts a countdown that keeps the request button disabled, and a successful
 * verification calls AppGlobal.loginOut.
 */
package sx.login.ui

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import app.wechat.CaptchaCountdown
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.login_activity_set_account.*
import app.base.ext.getEditTrimmedString
import app.base.ext.isPhoneNumber
import app.base.ext.isPhoneTextView
import app.base.ext.isSixCharLength
import app.base.ext.setNoDoubleClick
import app.base.ext.setupScrollView
import sx.common.AppGlobal
import sx.common.CaptchaType
import sx.common.base.BaseActivity
import sx.common.bean.requestBody.CaptchaBody
import sx.common.ext.initToolbar
import sx.common.util.AppCache
import sx.login.R
import sx.login.vm.CaptchaViewModel
import sx.net.bean.ResultState
import sx.net.bean.parseState

@Route(path = "/login/set_account")
@SuppressLint("SetTextI18n")
class SetAccountActivity : BaseActivity<CaptchaViewModel>() {

    /**
     * Created on the first successful send and reused for later sends. While it runs, the request
     * button stays disabled.
     */
    private var countdown: CaptchaCountdown? = null
    /**
     * Becomes true only after a send succeeds and is never reset, so the next button cannot be
     * enabled before a code has been sent.
     */
    private var captchaRequested = false

    override fun getLayoutId() = R.layout.login_activity_set_account

    override fun onDestroy() {
        // Cancelled before super so that no further ticks or finish callbacks write to this
        // screen's views.
        countdown?.cancel()
        super.onDestroy()
    }

    override fun init() {
        setupToolbar()
        setupContentView()
        setupListening()
    }

    private fun setupToolbar() {
        initToolbar(title = "修改账号") { onBackPressed() }
    }

    private fun setupContentView() {
        scroll_view.setupScrollView()
        tv_phone.text = "当前手机号：${AppCache.cellphone}"
    }

    private fun setupListening() {
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.let {
                    // A null countdown counts as not running. The number must be valid and differ
                    // from the cached current number.
                    tv_request.isEnabled = it.isPhoneNumber()
                            && it != AppCache.cellphone
                            && countdown?.let { timer -> !timer.isRunning } ?: true
                    // Re-checked here as well as in the captcha watcher, so that editing the phone
                    // after typing the code updates the next button.
                    tv_next.isEnabled = it.isPhoneNumber()
                            && et_captcha.getEditTrimmedString().isSixCharLength()
                            && captchaRequested
                }
            }
        })
        et_captcha.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.let {
                    // Mirrors the phone watcher's next-button rule from the captcha side, reading
                    // the phone field instead of the changed text.
                    tv_next.isEnabled = et_phone.isPhoneTextView()
                            && it.isSixCharLength()
                            && captchaRequested
                }
            }

        })
        tv_request.setNoDoubleClick {
            showLoadingDialog()
            viewModel.requestCode(et_phone.getEditTrimmedString(), CaptchaType.RESET_PHONE)
        }
        tv_next.setNoDoubleClick {
            showLoadingDialog()
            viewModel.verifyCode(
                CaptchaType.RESET_PHONE, CaptchaBody(
                    cellPhone = et_phone.getEditTrimmedString(),
                    code = et_captcha.getEditTrimmedString()
                )
            )
        }

        // Registered once during init. Both handlers dismiss the loading dialog that the click
        // handlers show.
        with(viewModel) {
            codeData.observe(this@SetAccountActivity) {
                handleSendCaptchaResult(it)
            }
            verifyCodeData.observe(this@SetAccountActivity) {
                handleChangeAccountResult(it)
            }
        }
    }

    private fun handleSendCaptchaResult(it: ResultState<Any?>) {
        dismissLoadingDialog()
        it.parseState(
            onSuccess = {
                countdown =
                    countdown ?: object : CaptchaCountdown(60, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Integer division turns the remaining milliseconds into whole
                            // seconds, for example 59500 shows as "59".
                            tv_request?.text = "${millisUntilFinished.toInt() / 1000}"
                        }

                        override fun onFinish() {
                            super.onFinish()
                            tv_request?.text = "获取验证码"
                            et_phone.getEditTrimmedString().let {
                                // Re-applies the request rule against the current phone text,
                                // since the watcher left the button disabled while the countdown
                                // ran.
                                tv_request?.isEnabled = it.isPhoneNumber() && it != AppCache.cellphone
                            }
                        }
                    }
                tv_request?.isEnabled = false
                captchaRequested = true
                countdown?.start()
            },
            onError = {
                showToast(it.msg ?: "请求失败，请重试")
            }
        )
    }

    private fun handleChangeAccountResult(it: ResultState<CaptchaBody?>) {
        dismissLoadingDialog()
        it.parseState(
            onSuccess = {
                showToast("修改账号成功")
                AppGlobal.loginOut()
            },
            onError = {
                showToast(it.msg ?: "请求失败，请重试")
            }
        )
    }
}
