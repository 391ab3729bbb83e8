/*
 * Fills ReplayActivity's playParams from the launching intent's "play_params" parcelable extra
 * when ARouter injects the activity, after looking up the serialization service through ARouter
 * navigation.
 */
package sx.baiJia.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ReplayActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        target as ReplayActivity
        // 参数自动装配字段
        target.playParams = target.intent.getParcelableExtra("play_params")
    }
}
