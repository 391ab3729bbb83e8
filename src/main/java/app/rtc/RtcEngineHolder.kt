/*
 * Builds an HRTC engine configuration from application state and creates the engine with its event
 * handler when the holder is constructed; destroy tears the engine down through the SDK's static
 * call.
 */
package app.rtc

import com.huawei.rtc.HRTCEngine
import com.huawei.rtc.models.HRTCEngineConfig
import sx.common.base.BaseApp
import sx.common.util.AppCache

class RtcEngineHolder {
    private val config = HRTCEngineConfig().apply {
        this.context = BaseApp.appContext
        this.appId = AppCache.liveAppId
        this.domain = ""
        this.countryCode = ""
        this.isLogEnable = BaseApp.isDebugMode
        this.logLevel = HRTCEngineConfig.HRTCLogLevel.HRTC_LOG_LEVEL_ERROR
        this.logPath = BaseApp.appContext.externalCacheDir?.absolutePath ?: BaseApp.appContext.cacheDir.absolutePath
        this.logSize = 10 * 1024
    }

    val handler = RtcEventHandler()

    /**
     * Declared after config and handler because Kotlin runs property initialisers in declaration
     * order, so both are ready here.
     */
    val engine: HRTCEngine = HRTCEngine.create(config, handler)

    fun destroy() {
        HRTCEngine.destroy()
    }
}
