/*
 * Runs the common module's startup in one onInit pass on the given Application: routing, crash
 * reporting, the shared view model, toasts, push registration, Aria and bundled emoji. Order
 * matters: routes are registered before ARouter.init, and AppGlobal.viewModel is assigned before
 * uploadLogs is called through it.
 */
package sx.common

import android.app.Application
import android.view.Gravity
import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import com.arialyy.aria.core.Aria
import com.tencent.bugly.crashreport.CrashReport
import com.hjq.toast.Toaster
import com.xiaomi.mipush.sdk.MiPushClient
import moduleinit.IModuleInit
import app.base.ext.dpToPx
import app.base.ext.logInfo
import sx.common.base.BaseApp
import sx.common.router.RouteTables
import sx.common.vm.AppViewModel
import com.alibaba.android.arouter.launcher.ARouter

/**
 *通用模块
 *
 */
class CommonModuleInit : IModuleInit {
    override fun onInit(application: Application) {
        "CommonModuleInit init".logInfo()
        if (BaseApp.isDebugMode) {
            // 打印日志
            ARouter.openLog()
            // 开启调试
            ARouter.openDebug()
        }
        RouteTables.register()
        ARouter.init(application)
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false)
        // The cast throws ClassCastException unless the Application extends BaseApp.
        AppGlobal.viewModel = (application as BaseApp).getAppViewModelProvider()[AppViewModel::class.java]
        Toaster.init(application)
        // Toasts sit at the bottom, lifted by 70 dp converted to pixels for this screen.
        Toaster.setGravity(Gravity.BOTTOM, 0, application.dpToPx(70))
        AppGlobal.viewModel?.uploadLogs()
        // 小米推送注册
        MiPushClient.registerPush(application, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY")
        Aria.init(application)
        //  使用内置字体的表情
        val config = BundledEmojiCompatConfig(application)
        //replace all emoji支持
        config.setReplaceAll(true)
            .registerInitCallback(object : EmojiCompat.InitCallback() {
                override fun onInitialized() {
                }

                override fun onFailed(throwable: Throwable?) {
                }
            })
        EmojiCompat.init(config)
    }
}
