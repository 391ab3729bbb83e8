/*
 * Holds small helpers: summing and formatting cache size, dialing a number after a runtime
 * permission request, and a PointF sign test. getCacheSize feeds its byte total into
 * formatFileSize.
 */
package sx.common.ext

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.OnPermissionCallback
import java.io.File
import java.math.BigDecimal
import app.base.ext.getCacheFile
import app.base.ext.getCachePath
import app.base.ext.getExternalCacheFile
import app.base.ext.getFolderSize

/**
 * Adds the sizes of the image cache, network cache and external update cache folders to the size
 * of log.txt under the cache path, then formats the sum.
 */
fun Context.getCacheSize(): String {
    val totalSize = getCacheFile("image_manager_disk_cache").getFolderSize() +
            getCacheFile("net").getFolderSize() +
            getExternalCacheFile("update").getFolderSize() +
            File(getCachePath(), "log.txt").getFolderSize()
    return totalSize.formatFileSize()
}

fun String.callPhone(activity: FragmentActivity) {
    XXPermissions.with(activity)
        .permission(Manifest.permission.CALL_PHONE)
        .request(object : OnPermissionCallback {

            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                //提示用户开启权限
                activity
                    .confirmDialog(
                        activity,
                        "我们需要相关权限，才能实现功能，请开启应用的相关权限。"
                    )
                    .show()
            }

            // The receiver string is placed directly after tel:, so it must already be a dialable
            // number.
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                activity.startActivity(
                    Intent(Intent.ACTION_CALL, Uri.parse("tel:${this@callPhone}"))
                )
            }
        })
}

/**
 * Divides by 1024 once per unit step and stops at the first unit whose value is below 1024. For
 * example, 500 gives 500Byte, 1536 gives 1.5KB and 5242880 gives 5.0MB. KB and MB keep one
 * decimal, GB and TB keep two, and all are rounded half up.
 */
fun Long.formatFileSize(): String {
    val temp = this / 1024.0f
    return when {
        temp < 1 -> "${this}Byte"
        temp / 1024 < 1 -> "${BigDecimal("$temp").setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()}KB"
        temp / 1024 / 1024 < 1 -> "${BigDecimal("${temp / 1024}").setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()}MB"
        temp / 1024 / 1024 / 1024 < 1 -> "${BigDecimal("${temp / 1024 / 1024}").setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}GB"
        else -> "${BigDecimal("${temp / 1024 / 1024 / 1024}").setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}TB"
    }
}

/**
 * Zero on either axis counts as not positive.
 */
val PointF.isPositive get() = x > 0 && y > 0
