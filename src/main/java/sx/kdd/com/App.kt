/*
 * Fills BaseApp's environment values, then starts the modules. The debug flag comes from the
 * manifest's debuggable flag and the version name from the package info. The release and test URLs
 * and live app IDs come from string resources. All are assigned before super.onCreate, and modules
 * start only after it returns.
 */
package sx.kdd.com

import android.content.pm.ApplicationInfo
import sx.common.ModuleInitLoader
import sx.common.base.BaseApp

/**
 * The application: sets BaseApp's environment values, then starts every module.
 */
class App : BaseApp() {

    override fun onCreate() {
        isDebugMode = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        versionName = packageManager.getPackageInfo(packageName, 0).versionName
        releaseBaseUrl = getString(R.string.release_base_url)
        testBaseUrl = getString(R.string.test_base_url)
        releaseImSocketUrl = getString(R.string.release_im_socket_url)
        testImSocketUrl = getString(R.string.test_im_socket_url)
        releaseLiveAppId = getString(R.string.release_live_app_id)
        testLiveAppId = getString(R.string.test_live_app_id)
        super.onCreate()
        ModuleInitLoader.initModules(this)
    }
}
