/*
 * Fills CaptchaActivity's routed fields from its launching intent when ARouter injects it. The
 * captcha_type extra must be present, because it is cast to the non-null CaptchaType. open_id
 * keeps the field's current value when the intent has no extras or no such key.
 */
package sx.login.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import sx.common.CaptchaType
import com.alibaba.android.arouter.launcher.ARouter

public class `CaptchaActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  public override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute: CaptchaActivity = target as CaptchaActivity
    substitute.captchaType = substitute.intent.getSerializableExtra("captcha_type") as CaptchaType
    substitute.openId = if (substitute.intent.extras == null) substitute.openId
        else substitute.intent.extras!!.getString("open_id", substitute.openId)
  }
}
