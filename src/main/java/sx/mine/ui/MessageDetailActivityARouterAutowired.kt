/*
 * Sets MessageDetailActivity.messageInfo from the launching intent when ARouter.inject is called
 * on that activity.
 */
package sx.mine.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

public class `MessageDetailActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // Any other target type makes this cast throw ClassCastException.
    val substitute = target as MessageDetailActivity
    // Reads the Parcelable extra stored under "message_info", giving null when it is absent.
    substitute.messageInfo = substitute.getIntent().getParcelableExtra("message_info")
  }
}
