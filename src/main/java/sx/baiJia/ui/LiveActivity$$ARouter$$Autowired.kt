/*
 * Fills LiveActivity's playParams from the "play_params" Parcelable extra of the activity's launch
 * intent; LiveActivity calls this through ARouter's inject in onCreate, before super.onCreate
 * runs.
 */
package sx.baiJia.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

import sx.common.bean.video.PlayParams

class `LiveActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as LiveActivity
    substitute.playParams = substitute.intent.getParcelableExtra<PlayParams>("play_params")
  }
}
