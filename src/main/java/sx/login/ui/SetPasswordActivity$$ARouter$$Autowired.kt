/*
 * Sets SetPasswordActivity's captchaType from the "captcha_type" serializable extra and captcha
 * from the "captcha" parcelable extra; each keeps its current value when missing.
 */
package sx.login.ui

import com.alibaba.android.arouter.facade.template.ISyringe
import sx.common.CaptchaType

public class `SetPasswordActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: SetPasswordActivity = target as SetPasswordActivity
    substitute.captchaType = substitute.intent.getSerializableExtra("captcha_type") as CaptchaType? ?: substitute.captchaType
    substitute.captcha = substitute.intent.getParcelableExtra("captcha") ?: substitute.captcha
  }
}
