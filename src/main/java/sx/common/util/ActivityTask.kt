/*
 * Records every activity created after registration in a stack of weak references, so that other
 * code can ask for the topmost activity, count the entries or finish activities in bulk. The one
 * instance is registered with the Application as lifecycle callbacks through register. Each
 * onActivityCreated pushes an entry and each onActivityDestroyed removes the matching one. Only
 * the created and destroyed callbacks touch the stack; the other callbacks do nothing.
 */
package sx.common.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.base.ext.logInfo
import java.lang.ref.WeakReference
import java.util.Stack
import kotlin.LazyThreadSafetyMode

/**
 * Activity栈管理
 */
@SuppressLint("StaticFieldLeak")
class ActivityTask private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {

        /**
         * Built once under a lock on first access, whether that comes through getInstance or
         * register.
         */
        val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityTask() }

        @JvmStatic
        fun getInstance() = instanceLazy

        fun register(app: Application) {
            // Activities created before this call never enter the stack.
            app.registerActivityLifecycleCallbacks(getInstance())
        }

    }

    /**
     * Because entries are weak, an entry can hold null once its activity is collected. Such
     * entries stay in the stack and still count in getActivityCount.
     */
    private val activityStack = Stack<WeakReference<Activity>>()

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Scans from bottom to top and removes only the first entry whose referent equals the
        // destroyed activity, then stops.
        val iterator = activityStack.iterator()
        while (iterator.hasNext()) {
            if (activity == iterator.next().get()) {
                iterator.remove()
                return
            }
        }
    }

    /**
     * 自动onCreate时回调添加到activityStack
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Appending puts the newest created activity last, which getTopActivity reads as the top.
        activityStack.add(WeakReference(activity))
        activity.javaClass.simpleName.logInfo()
    }

    /**
     * 获取顶层显示的activity
     */
    fun getTopActivity(): Activity? {
        // The empty check is needed because Stack.lastElement throws on an empty stack. The result
        // can still be null when the top entry's activity has been collected.
        return if (activityStack.isEmpty()) {
            null
        } else activityStack.lastElement()?.get()
    }

    /**
     * 获取activity数量
     */
    fun getActivityCount(): Int {
        return activityStack.size
    }

    /**
     * 除了主页面和启动页外的Activity，finish掉
     */
    fun finishOtherActivities() {
        val stack = activityStack
        stack.forEach{
            val activity = it.get()
            if (activity != null) {
                // Any live activity whose localClassName matches neither string is finished with a
                // fade transition.
                if (activity.localClassName != "sx.main.ui.MainActivity"
                    && activity.localClassName != "sx.main.ui.SplashActivity"
                ) {
                    activity.finish()
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
        }
    }


    /**
     * finish掉所有的Activity
     */
    fun finishAllActivities() {
        val stack = activityStack
        stack.forEach{
            val activity = it.get()
                if (activity!=null) {
                    activity.finish()
                }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

}
