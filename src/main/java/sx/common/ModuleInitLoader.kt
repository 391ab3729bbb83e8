package sx.common

import android.app.Application
import moduleinit.IModuleInit

class ModuleInitLoader {

    companion object {
        /**
         * The list order is the init order. CommonModuleInit comes first and assigns
         * AppGlobal.viewModel.
         */
        private val MODULE_NAMES = listOf(
            "sx.common.CommonModuleInit",
            "sx.baiJia.BaiJiaModuleInit",
            "sx.video.VideoModuleInit",
        )

        fun initModules(app: Application) {
            val moduleNames = MODULE_NAMES
            for (moduleName in moduleNames) {
                // Any Throwable, such as a missing class or a crash in onInit, skips only that
                // module and the loop moves on.
                try {
                    val clazzModuleInit = Class.forName(moduleName)
                    val moduleInit = clazzModuleInit.newInstance() as IModuleInit
                    moduleInit.onInit(app)
                } catch (t: Throwable) {
                    // 加载或初始化失败时跳过该模块
                }
            }
        }

        fun destroyModules() {
            val moduleNames = MODULE_NAMES
            for (moduleName in moduleNames) {
                try {
                    // Each call builds a new instance, so onDestroy runs on a different object
                    // from the one that was initialised.
                    val clazzModuleInit = Class.forName(moduleName)
                    val moduleInit = clazzModuleInit.newInstance() as IModuleInit
                    moduleInit.onDestroy()
                } catch (t: Throwable) {
                    // 加载或销毁失败时跳过该模块
                }
            }
        }
    }
}
