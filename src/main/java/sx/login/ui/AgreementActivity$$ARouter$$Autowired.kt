package sx.login.ui

import com.alibaba.android.arouter.facade.template.ISyringe
import sx.common.Agreement

public class `AgreementActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: AgreementActivity = target as AgreementActivity
    // With no "agreement" extra, the field keeps its current value.
    substitute.agreement = substitute.intent.getSerializableExtra("agreement") as Agreement? ?: substitute.agreement
  }
}
