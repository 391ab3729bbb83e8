/*
 * Module start-up hook that logs and then builds the BaiJia player SDK on BaseApp's application
 * context rather than the passed-in application. The SDK is built with its own media player
 * disabled, encryption on, and develop mode following BaseApp's debug flag.
 */
package sx.baiJia

import android.app.Application
import moduleinit.IModuleInit
import com.baijiayun.BJYPlayerSDK
import app.base.ext.logInfo
import sx.common.base.BaseApp

class BaiJiaModuleInit : IModuleInit {
    override fun onInit(application: Application) {
        "BaiJiaModuleInit init".logInfo()
        BJYPlayerSDK.Builder(BaseApp.appContext)
            .setDisableBJYMediaPlayer(true)
            .setDevelopMode(BaseApp.isDebugMode)
            .setEncrypt(true)
            .build()
    }

    override fun onDestroy() {

    }

    companion object
}
