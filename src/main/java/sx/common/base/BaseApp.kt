/*
 * Sets up app-wide libraries in the main process and acts as a ViewModelStoreOwner, so view models
 * can be shared across activities through getAppViewModelProvider. The companion holds the
 * application context and mutable configuration values. It also registers default pull-to-refresh
 * header and footer creators when the class is first loaded.
 */
package sx.common.base

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.hjq.permissions.XXPermissions
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadSir
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import app.base.ext.getCachePath
import app.base.ext.isMainProcess
import sx.base.loadCallBack.EmptyCallback
import sx.base.loadCallBack.EmptyJumpCallback
import sx.base.loadCallBack.ErrorCallback
import sx.base.loadCallBack.LoadingCallback
import sx.common.util.ActivityTask

open class BaseApp : Application(),ViewModelStoreOwner {

    private lateinit var store: ViewModelStore
    private lateinit var factory: ViewModelProvider.Factory

    override fun getViewModelStore(): ViewModelStore = store


    companion object{
        lateinit var appContext: Application

        var isDebugMode: Boolean = false

        var versionName: String? = null



        var releaseBaseUrl: String? = null

        var testBaseUrl: String? = null

        var releaseImSocketUrl: String? = null

        var testImSocketUrl: String? = null

        var releaseLiveAppId: String? = null

        var testLiveAppId: String? = null

        /**
         * Runs once when the class loads, before any SmartRefreshLayout is created, so layouts
         * without their own header or footer get these, with finish durations of 200 ms and 100
         * ms.
         */
        init {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
                val header = ClassicsHeader(context)
                header.setFinishDuration(200)
                header
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                val footer = ClassicsFooter(context)
                footer.setFinishDuration(100)
                footer
            }
        }
    }


    override fun onCreate() {
        super.onCreate()
        // appContext is set in every process, but store and factory only in the main process, so
        // calling getViewModelStore or getAppViewModelProvider elsewhere throws an
        // uninitialized-property error.
        appContext = this
        if (isMainProcess()) {
            store = ViewModelStore()
            factory = AndroidViewModelFactory.getInstance(this)
            MMKV.initialize(this, getCachePath("mmkv"))
            XXPermissions.setCheckMode(true)
            // Making SuccessCallback the default means a view registered with LoadSir starts out
            // showing its content.
            LoadSir.beginBuilder()
                .addCallback(LoadingCallback())
                .addCallback(ErrorCallback())
                .addCallback(EmptyCallback())
                .addCallback(EmptyJumpCallback())
                .setDefaultCallback(SuccessCallback::class.java)
                .commit()
            ActivityTask.register(this)
        }
    }

    fun getAppViewModelProvider(): ViewModelProvider =
        ViewModelProvider(this, factory)

}
