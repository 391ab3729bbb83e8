/*
 * Writes to Logcat only in debug mode, and rereads that flag on every call; info always uses the
 * fixed tag.
 */
package logging

import android.util.Log
import sx.common.base.BaseApp

/**
 * 日志输出，仅调试模式下打印
 */
object Logger {
    private const val TAG = "sx"

    fun isEnabled() = BaseApp.isDebugMode

    fun info(msg: String) {
        if (isEnabled()) Log.i(TAG, msg)
    }

    fun log(tag: String, msg: String) {
        if (isEnabled()) Log.d(tag, msg)
    }
}
