/*
 * Drives one SMS verification screen shared by login, registration, phone binding and password
 * recovery, where captchaType picks the titles, the view models and what the next button does. The
 * phone field, code field, requesting flag and countdown together decide which buttons are
 * enabled. Requesting a code goes straight to CaptchaViewModel, or for binding goes through a
 * phone check first. A successful code response starts the countdown and sets requesting. The next
 * button then either logs in or binds through LoginViewModel and closes on success, or verifies
 * the code and hands the result to the set-password screen.
 */
package sx.login.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import app.base.ext.getEditTrimmedString
import app.base.ext.isPhoneNumber
import app.base.ext.isPhoneTextView
import app.base.ext.isSixCharLength
import app.base.ext.lastTime
import app.base.ext.setupScrollView
import app.wechat.CaptchaCountdown
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import sx.common.CaptchaType
import sx.common.base.BaseActivity
import sx.common.bean.requestBody.CaptchaBody
import sx.common.ext.confirmDialog
import sx.common.ext.navigate
import sx.login.R
import sx.login.vm.CaptchaViewModel
import sx.login.vm.LoginViewModel
import sx.net.bean.parseState
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 手机号短信验证 账号注册、登入共用
 */
@Route(path = "/login/captcha")
class CaptchaActivity : BaseActivity<CaptchaViewModel>() {
  override fun getLayoutId(): Int = R.layout.login_activity_captcha_layout

  /**
   * 绑定手机号时使用的 openId
   */
  @JvmField
  @Autowired(name = "open_id")
  var openId: String? = null

  /**
   * Created only for LOGIN and BIND_PHONE and stays null otherwise, which also skips registering
   * the userData observer below.
   */
  private var loginViewModel: LoginViewModel? = null

  /**
   * Built on the first successful code response and reused for later ones; while it runs, the
   * request button stays disabled.
   */
  private var countDownTimer: CaptchaCountdown? = null

  /**
   * Set to true after the first successful code request and never reset, so the next button cannot
   * be enabled before a code has been sent at least once.
   */
  private var requesting = false

  /**
   * Replaced by injection from the captcha_type extra at the start of init.
   */
  @JvmField
  @Autowired(name = "captcha_type")
  var captchaType: CaptchaType = CaptchaType.REGISTER

  override fun init() {

    // Must run first, because the type and openId read below are filled in from the intent extras
    // here.
    ARouter.getInstance().inject(this@CaptchaActivity)

    findViewById<ScrollView>(R.id.scroll_view).apply {
      setupScrollView()
    }

    when (captchaType) {
      CaptchaType.LOGIN -> {
        findViewById<TextView>(R.id.tv_title).text = "登陆账号"
        findViewById<TextView>(R.id.tv_description).text = "请输入您的手机号发送验码登陆"
        loginViewModel = LoginViewModel()
        findViewById<TextView>(R.id.tv_next).text = "登陆"
      }
      CaptchaType.REGISTER -> {
        findViewById<TextView>(R.id.tv_title).text = "创建账号"
        findViewById<TextView>(R.id.tv_description).text = "请输入您的手机号注册账号"
      }
      CaptchaType.BIND_PHONE -> {
        findViewById<TextView>(R.id.tv_title).text = "绑定手机号"
        findViewById<TextView>(R.id.tv_description).text = "请绑定您的手机号"
        loginViewModel = LoginViewModel()
      }
      CaptchaType.FORGET_PSW -> {
        findViewById<TextView>(R.id.tv_title).text = "忘记密码"
        findViewById<TextView>(R.id.tv_description).text = "找回您的密码以继续体验应用程序"

      }
      else -> {
      }
    }

    findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(p0: Editable?) {
        p0?.toString()?.apply {
          // The request button needs a valid phone and no running countdown; the next button also
          // needs a six-character code and a prior successful request. For example, with a valid
          // phone and a five-character code, next stays disabled.
          findViewById<TextView>(R.id.tv_request).isEnabled = isPhoneNumber() && (countDownTimer == null || countDownTimer?.isRunning == false)
          findViewById<TextView>(R.id.tv_next).isEnabled = isPhoneNumber() && (findViewById<EditText>(R.id.et_captcha).getEditTrimmedString().isSixCharLength() && requesting)
        }
      }

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }
    })

    findViewById<EditText>(R.id.et_captcha).addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(p0: Editable?) {
        p0?.toString()?.apply {
          // Mirrors the phone watcher for the code field, so an edit to either field re-evaluates
          // the next button.
          findViewById<TextView>(R.id.tv_next).isEnabled = findViewById<EditText>(R.id.et_phone).isPhoneTextView() && isSixCharLength() && requesting
        }
      }

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }
    })

    findViewById<TextView>(R.id.tv_request).setOnClickListener {
      // lastTime is shared with the next button's handler, so taps on either button throttle each
      // other. After a request tap at 0 ms, another request is ignored until 1000 ms and a next
      // tap until 500 ms.
      val currentTime = System.currentTimeMillis()
      //防止重复点击
      if (lastTime == 0L || currentTime - lastTime >= 1000L) {
        lastTime = currentTime
        showLoadingDialog()
        // Binding checks the number first; the checkPhoneData observer then issues requestCode
        // itself, keeping the loading dialog up across both calls.
        if (captchaType == CaptchaType.BIND_PHONE) {
          viewModel.checkPhone(findViewById<EditText>(R.id.et_phone).getEditTrimmedString())
        } else {
          viewModel.requestCode(findViewById<EditText>(R.id.et_phone).getEditTrimmedString(), captchaType)
        }
      }
    }

    findViewById<TextView>(R.id.tv_next).setOnClickListener {
      val currentTime = System.currentTimeMillis()
      //防止重复点击
      if (lastTime == 0L || currentTime - lastTime >= 500L) {
        lastTime = currentTime
        showLoadingDialog()
        // Login and binding submit through LoginViewModel and end in userData; nothing is sent
        // when loginViewModel, or for binding openId, is null. The other types verify the code and
        // end in verifyCodeData.
        when (captchaType) {
          CaptchaType.LOGIN -> {
            loginViewModel?.apply {
              loginByCode(findViewById<EditText>(R.id.et_phone).getEditTrimmedString(), findViewById<EditText>(R.id.et_captcha).getEditTrimmedString())
            } ?: return@setOnClickListener
          }
          CaptchaType.BIND_PHONE -> {
            openId?.let { id ->
              loginViewModel?.apply {
                bindPhone(
                    phone = findViewById<EditText>(R.id.et_phone).getEditTrimmedString(),
                    openId = id,
                    code = findViewById<EditText>(R.id.et_captcha).getEditTrimmedString()
                )
              } ?: return@setOnClickListener

            } ?: return@setOnClickListener
          }
          else -> {
            viewModel.verifyCode(
                type = captchaType,
                captcha = CaptchaBody(findViewById<EditText>(R.id.et_phone).getEditTrimmedString(), code = findViewById<EditText>(R.id.et_captcha).getEditTrimmedString())
            )
          }
        }
      }
    }

    viewModel.codeData.observe(this@CaptchaActivity) { resultState ->
      dismissLoadingDialog()
      resultState.parseState({
        //这里开始倒计时
        if (countDownTimer == null) {
          // Created once, so later successful requests restart the same instance.
          countDownTimer = object : CaptchaCountdown(60, 1000) {
            override fun onTick(milliSeconds: Long) {
              findViewById<TextView>(R.id.tv_request)?.apply {
                // Shows whole seconds left through integer division, for example 59400 ms gives
                // 59.
                text = "${milliSeconds.toInt() / 1000}"
              }
            }

            override fun onFinish() {
              super.onFinish()
              findViewById<TextView>(R.id.tv_request)?.apply {
                text = "获取验证码"
              }
              findViewById<TextView>(R.id.tv_request)?.apply {
                // Re-enabled only if the phone field still holds a valid number.
                isEnabled = this@CaptchaActivity.findViewById<EditText>(R.id.et_phone).isPhoneTextView()
              }
            }

          }
        }
        findViewById<TextView>(R.id.tv_request)?.apply {
          isEnabled = false
        }
        // Only after this point can the next button be enabled.
        requesting = true
        countDownTimer?.start()
      }, {
        showToast(it.msg ?: "请求失败，请重试")
      })
    }

    viewModel.verifyCodeData.observe(this@CaptchaActivity) { resultState ->
      dismissLoadingDialog()
      resultState.parseState({
        it?.apply {
          navigateToSetPassword(it)
        }
      }, {
        showToast(it.msg ?: "请求失败，请重试")
      })
    }

    // Success calls requestCode without dismissing the loading dialog, which the codeData observer
    // then closes.
    viewModel.checkPhoneData.observe(this@CaptchaActivity) { resultState ->
      resultState.parseState({
        viewModel.requestCode(findViewById<EditText>(R.id.et_phone).getEditTrimmedString(), captchaType)
      }, {
        dismissLoadingDialog()
        //手机号已注销时确认是否继续使用
        if (captchaType == CaptchaType.BIND_PHONE && it.code == 700) {
          confirmDialog(this@CaptchaActivity, "当前手机号已经注销，是否继续使用该手机号码", onConfirm = {
            showLoadingDialog()
            viewModel.requestCode(findViewById<EditText>(R.id.et_phone).getEditTrimmedString(), captchaType)
          }).show()
        } else {
          showToast(it.msg ?: "请求失败，请重试")
        }
      })
    }

    // On success, hands the user to onLoginSuccess and closes the screen; for types other than
    // LOGIN and BIND_PHONE no toast is shown.
    loginViewModel?.userData?.observe(this@CaptchaActivity) { resultState ->
      dismissLoadingDialog()
      resultState.parseState({ user ->
        user?.apply {
          if (captchaType == CaptchaType.LOGIN) {
            showToast("登陆成功")
          } else if (captchaType == CaptchaType.BIND_PHONE) {
            showToast("注册成功")
          }
          loginViewModel?.apply {
            onLoginSuccess(user)
          }
          //登录 注册
          finish()
        }
      }, {
        showToast(it.msg ?: "请求失败，请重试")
      })
    }

  }

  /**
   * Acts only for REGISTER and FORGET_PSW, forwarding the type and the verified body to the
   * set-password route and closing this screen; for other types it does nothing.
   */
  fun navigateToSetPassword(body: CaptchaBody) {
    if (captchaType == CaptchaType.REGISTER || captchaType == CaptchaType.FORGET_PSW) {
      navigate("/login/set_psw") {
        withSerializable("captcha_type", captchaType)
        withParcelable("captcha", body)
      }
      finish()
    }
  }

  override fun onDestroy() {
    // Cancels the countdown before the activity is torn down.
    countDownTimer?.cancel()
    super.onDestroy()
  }
}
