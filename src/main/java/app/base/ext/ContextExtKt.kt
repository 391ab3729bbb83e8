/*
 * Gathers helpers on Context, Activity, View and Fragment for network state, system UI flags,
 * finding the hosting Activity, cache paths, colors, dp-to-px conversion, system services and
 * screen metrics. Each helper reads resources, the window or a system service when called and
 * keeps no state, so they can be called in any order. The three system-service getters return
 * nullable managers. The WiFi, clipboard and process helpers build on those getters, and they
 * return false or do nothing when a manager is absent.
 */
package app.base.ext

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Context扩展函数库
 */

/**
 * 检查WiFi连接状态
 */
fun Context.isWifiConnected(): Boolean {
    val connectivityManager = getConnectivityManager()
    val networkInfo = connectivityManager?.activeNetworkInfo
    // False when the manager or the active network is null, because the null-safe type read gives
    // null and null never equals TYPE_WIFI.
    return networkInfo?.type == ConnectivityManager.TYPE_WIFI
}

/**
 * 设置系统UI标志
 */
fun Activity.setSystemUiFlags(flags: Int) {
    // Replaces every existing flag rather than adding to them; nothing happens when the window or
    // decor view is null.
    window?.decorView?.systemUiVisibility = flags
}

/**
 * 显示系统栏
 */
@SuppressLint("RestrictedApi")
fun AppCompatActivity.showSystemBars(showActionBar: Boolean = true, clearFullscreen: Boolean = true) {
    if (showActionBar) {
        supportActionBar?.apply {
            // With the animation off, the bar appears at once instead of sliding in.
            setShowHideAnimationEnabled(false)
            show()
        }
    }
    if (clearFullscreen) {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}

/**
 * 获取Activity实例
 */
fun Context?.getActivity(): Activity? {
    if (this is Activity) return this
    // Application and Service contexts cannot be wrapping an Activity, so the unwrapping walk is
    // skipped for them.
    if (this is Application || this is Service) return null
    
    var context: Context? = this
    // Peels one ContextWrapper layer per step and returns the first Activity found; it stops with
    // null once a base context is not a wrapper.
    while (context != null && context is ContextWrapper) {
        context = context.baseContext
        if (context is Activity) return context
    }
    return null
}

/**
 * 获取缓存文件
 */
fun Context.getCacheFile(dir: String): File {
    return File(cacheDir, dir)
}

/**
 * 获取缓存路径
 */
fun Context.getCachePath(dir: String = ""): String {
    return File(cacheDir, dir).absolutePath
}

/**
 * 获取外部缓存文件
 */
fun Context.getExternalCacheFile(dir: String): File {
    // externalCacheDir is null when external storage is unavailable, and File with a null parent
    // then resolves dir on its own as a relative path.
    return File(externalCacheDir, dir)
}

/**
 * 获取外部缓存路径
 */
fun Context.getExternalCachePath(dir: String): String {
    return File(externalCacheDir, dir).absolutePath
}

/**
 * 获取颜色资源
 */
fun Context.getContextColor(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this, id)
}

/**
 * 获取颜色资源
 */
fun View.getViewColor(@ColorRes id: Int): Int {
    return ContextCompat.getColor(context, id)
}

/**
 * 获取Fragment的颜色资源
 */
fun Fragment.getFragmentColor(@ColorRes id: Int): Int {
    // Returns 0 instead of throwing when the fragment has no context.
    return context?.let { ContextCompat.getColor(it, id) } ?: 0
}

/**
 * 复制到剪贴板
 */
fun Context.copyToClipboard(text: String, label: String = "kdd") {
    val clip = ClipData.newPlainText(label, text)
    getClipboardManager()?.setPrimaryClip(clip)
}

/**
 * dp转px
 */
fun Context.dpToPx(dp: Int): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
    // 0.5 = 5.0, so 5 px.
    return (dp * scale + 0.5f).toInt()
}

/**
 * View dp转px
 */
fun View.viewDpToPx(dp: Int): Int {
    return context.dpToPx(dp)
}

/**
 * Fragment dp转px
 */
fun Fragment.fragmentDpToPx(dp: Int): Int {
    // Uses the same rounding as dpToPx. Fragment.resources needs an attached fragment, unlike
    // getFragmentColor, which falls back to 0.
    val scale = resources.displayMetrics.density
    return (dp * scale + 0.5f).toInt()
}

/**
 * 获取ActivityManager
 */
fun Context.getActivityManager(): ActivityManager? {
    return ContextCompat.getSystemService(this, ActivityManager::class.java)
}

/**
 * 获取ClipboardManager
 */
fun Context.getClipboardManager(): ClipboardManager? {
    return ContextCompat.getSystemService(this, ClipboardManager::class.java)
}

/**
 * 获取ConnectivityManager
 */
fun Context.getConnectivityManager(): ConnectivityManager? {
    return ContextCompat.getSystemService(this, ConnectivityManager::class.java)
}

/**
 * 获取16:9比例的高度
 */
fun Context.get16x9Height(): Float {
    // Height of a 16:9 box as wide as the screen: 1080 px wide gives 1080 * 9 / 16 = 607.5.
    return resources.displayMetrics.widthPixels * 9 / 16f
}

/**
 * 获取屏幕高度
 */
fun Context.getScreenHeight(): Int {
    return resources.displayMetrics.heightPixels
}

/**
 * 获取屏幕宽度
 */
fun Context.getScreenWidth(): Int {
    return resources.displayMetrics.widthPixels
}

/**
 * 获取状态栏高度
 */
fun Context.getStatusBarHeight(): Int {
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    // An identifier of 0 means the framework has no such dimen, so 0 is returned instead of
    // calling getDimensionPixelSize.
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
}

/**
 * 设置沉浸式模式
 */
fun Activity.setImmersiveMode() {
    // From Q the flags lay content out fullscreen; below Q they lay it out as if the navigation
    // bar were hidden. Both hide the navigation bar, and both replace all earlier flags.
    val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        View.SYSTEM_UI_FLAG_IMMERSIVE or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    } else {
        View.SYSTEM_UI_FLAG_IMMERSIVE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }
    window?.decorView?.systemUiVisibility = flags
}

/**
 * 隐藏系统栏
 */
@SuppressLint("RestrictedApi")
fun AppCompatActivity.hideSystemBars(hideActionBar: Boolean = true, setFullscreen: Boolean = true) {
    if (hideActionBar) {
        supportActionBar?.apply {
            setShowHideAnimationEnabled(false)
            hide()
        }
    }
    if (setFullscreen) {
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}

/**
 * 检查进程是否运行
 */
fun Context.isProcessRunning(packageName: String): Boolean {
    // Process names are compared by exact equality; the result is false when the manager or the
    // process list is null.
    return getActivityManager()?.runningAppProcesses?.any { it.processName == packageName } ?: false
}

/**
 * 检查是否是主进程
 */
fun Context.isMainProcess(): Boolean {
    val processName = applicationInfo.processName
    val pid = android.os.Process.myPid()
    // True only if the running-process list has an entry with this pid that carries the
    // application's default process name; false when no such entry or no list exists.
    return getActivityManager()?.runningAppProcesses?.any { it.pid == pid && processName == it.processName } ?: false
}

/**
 * 检查是否是竖屏
 */
fun Context.isPortrait(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}
