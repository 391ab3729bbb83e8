/*
 * Starts an APK download and install through the appupdate library's DownloadManager. The one
 * lazily created instance holds a single UpdateConfiguration. Each startDownload call sets the
 * force-update flag and the click listener on it before handing it to the download builder, which
 * then runs download(). The instance also acts as that button listener, but its handler does
 * nothing.
 */
package sx.common.util

import android.annotation.SuppressLint
import android.content.Context
import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.listener.OnButtonClickListener
import com.azhon.appupdate.manager.DownloadManager
import kotlin.LazyThreadSafetyMode
import app.base.ext.getExternalCachePath
import sx.common.R
import sx.common.base.BaseApp

@SuppressLint("StaticFieldLeak")
class AppUpdateManager private constructor() : OnButtonClickListener {

    companion object {

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppUpdateManager()
        }
    }

    /**
     * Button clicks and their progress value are ignored.
     */
    override fun onButtonClick(progress: Int) {

    }

    /**
     * Built once and then shared by every download. Logging follows BaseApp.isDebugMode.
     */
    private val configuration: UpdateConfiguration by lazy {
        UpdateConfiguration()
            .setEnableLog(BaseApp.isDebugMode)
            .setJumpInstallPage(true)
            .setShowNotification(true)
            .setShowBgdToast(true)
    }

    fun startDownload(context: Context, forceUpdate: Boolean, icon: Int = R.mipmap.ic_launcher,  newestVersionNo: String, updateContent: String?, downloadUrl: String?) {

        // Mutates the shared configuration, so the forceUpdate from the latest call applies.
        configuration.setForcedUpgrade(forceUpdate).setButtonClickListener(this)

        // The file lands in the "update" external cache folder and is named from the version; for
        // example, newestVersionNo "2.1.0" gives "app_v2.1.0.apk".
        DownloadManager.getInstance(context).setDownloadPath(context.getExternalCachePath("update"))
            .setApkName("app_v${newestVersionNo}.apk")
            .setApkDescription(updateContent)
            .setSmallIcon(icon).setShowNewerToast(true).setConfiguration(configuration)
            .setApkVersionCode(1000)
            .setApkVersionName(newestVersionNo)
            .setApkUrl(downloadUrl)
            .download()

    }

}
