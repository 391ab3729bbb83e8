/*
 * Sets ResetPasswordActivity.isForce from the "is_force" boolean extra, using the field's current
 * value as the default.
 */
package sx.login.ui

import com.alibaba.android.arouter.facade.template.ISyringe

public class `ResetPasswordActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: ResetPasswordActivity = target as ResetPasswordActivity
    substitute.isForce = substitute.intent.getBooleanExtra("is_force", substitute.isForce)
  }
}
