package sx.baiJia

import android.app.Application
import app.module.IModuleInit
import com.baijiayun.BJYPlayerSDK
import app.base.ext.logInfo
import sx.common.base.BaseApp

class BaiJiaModuleInit : IModuleInit {
    override fun init(application: Application) {
        logInfo("BaiJiaModuleInit init")
        // Built with the shared BaseApp instance, not the passed application. Develop mode follows
        // the app's debug flag.
        BJYPlayerSDK.Builder(BaseApp.instance)
            .setDisableBJYMediaPlayer(true)
            .setDevelopMode(BaseApp.isDebugMode)
            .setEncrypt(true)
            .build()
    }

    override fun release() {

    }

    companion object
}
