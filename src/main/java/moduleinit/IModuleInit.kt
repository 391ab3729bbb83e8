/*
 * Modules must implement onInit; onDestroy is optional and does nothing by default.
 */
package moduleinit

import android.app.Application

/**
 * 模块初始化接口，由 ModuleInitLoader 按类名加载后调用
 */
interface IModuleInit {
    fun onInit(application: Application)

    fun onDestroy() {}
}
