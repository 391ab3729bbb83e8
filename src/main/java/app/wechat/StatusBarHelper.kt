/*
 * Sets the status bar to transparent, to a color, or to light mode with dark icons. The first two
 * both clear the translucent flag and ask the window to draw the bar background, which
 * statusBarColor needs to take effect.
 */
package app.wechat

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt

/**
 * 状态栏工具：透明、颜色、浅色模式（深色文字）
 */
object StatusBarHelper {

    /** Content is laid out under a transparent status bar. */
    fun setTransparent(activity: Activity) {
        activity.window.apply {
            // With FLAG_TRANSLUCENT_STATUS set, statusBarColor would not be applied.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // ORed in so flags already set are kept; the two layout flags let content extend under
            // the bar.
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            statusBarColor = Color.TRANSPARENT
        }
    }

    fun setStatusBarColor(activity: Activity, @ColorInt color: Int) {
        activity.window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }
    }

    /** Dark status bar icons and text, for light backgrounds (API 23 and up). */
    fun setLightMode(activity: Activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older versions do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        activity.window.decorView.apply {
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
