package sx.common.util

import android.annotation.SuppressLint
import android.content.Context
import kotlin.LazyThreadSafetyMode
import app.base.ext.getExternalCachePath
import sx.common.R
import sx.common.base.BaseApp

@SuppressLint("StaticFieldLeak")
class AppUpdateManager private constructor() : wa.a_2 {

    companion object {

        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppUpdateManager()
        }

        fun getInstance() = instance
    }

    /**
     * This override does nothing with the value it receives.
     */
    override fun a(progress: Int) {

    }

    /**
     * Built once and shared by every startDownload call.
     */
    private val configuration: va.a_2 by lazy {
        va.a_2()
            .k(BaseApp.isDebugMode)
            .n(true)
            .q(true)
            .p(true)
    }

    fun startDownload(context: Context, forceUpdate: Boolean, icon: Int = R.mipmap.ic_launcher,  newestVersionNo: String, updateContent: String?, downloadUrl: String?) {

        // Overwrites the shared configuration, so the latest call's forceUpdate applies.
        configuration.l(forceUpdate).j(this)

        // With newestVersionNo "2.1.0" the file name is "app_v2.1.0.apk", in the "update" folder
        // of the external cache.
        xa.a_2.l(context).w(context.getExternalCachePath("update"))
            .r("app_v${newestVersionNo}.apk")
            .s(updateContent)
            .x(icon).y(true).v(configuration)
            .t(1000)
            .u(newestVersionNo)
            .q(downloadUrl)
            .c(context)

    }

}
