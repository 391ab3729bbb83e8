/*
 * Connects UI screens to the Downloader by turning study materials and videos into FileInfo
 * records. It also fills material lists with stored download states and gates each download behind
 * a non-Wi-Fi prompt and a storage permission request. A download passes through onIntercept
 * first, then the permission callback. That callback chooses by fileType between the
 * room-and-token path (type 1) and the URL path (types 0, 2 and 3) before calling the interface's
 * startDownload. A stored state of 5 means finished throughout.
 */
package sx.common.download

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.baijiayun.download.DownloadTask
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import app.base.ext.getFileExtension
import app.base.ext.isWifiConnected
import sx.common.R
import sx.common.bean.study.StudyMaterial
import sx.common.bean.video.Video
import sx.common.ext.confirmDialog
import sx.common.room.AppDatabase
import sx.common.room.bean.FileInfo
import sx.common.util.AppCache
import toast.ToastUtil

/**
 * The receiver must be a BaiJiaDownloader; otherwise the cast throws ClassCastException.
 */
fun Downloader.findTask(
    roomId: Long,
    sessionId: Long
): DownloadTask? = (this as BaiJiaDownloader).manager.getTaskByRoom(roomId, sessionId)

/**
 * A material with a stored row keeps that state only if it is 5, and then also gets the file path;
 * any other stored state is reset to 0. Materials with no row are left untouched. For example,
 * stored 3 gives 0, while stored 5 gives 5 and the path.
 */
fun List<StudyMaterial>.fillDownloadStates() {
    AppDatabase.getInstance().fileDao().let { fileDao ->
        forEach { material ->
            fileDao.get(material.id)?.let { source ->
                material.downloadState = source.downloadState
                if (5 == source.downloadState) {
                    material.path = source.filePath
                } else {
                    material.downloadState = 0
                }
            }
        }
    }
}

/**
 * Uses fileType 0 and no room id, so this record can only take the URL path in startDownload.
 */
fun StudyMaterial.toFileInfo(): FileInfo {
    return FileInfo(
        id,
        fileUrl,
        courseNo,
        fileName,
        fileSuffix = decodeUrl?.getFileExtension(),
        fileType = 0
    ).apply {
        decodeUrl = this@toFileInfo.decodeUrl
    }
}

fun Video.toFileInfo(
    courseNo: String
): FileInfo {
    // type 0 maps to fileType 2, type 1 to fileType 3, and anything else to fileType 1; only
    // fileType 1 uses room, session and token. For example, type 1 gives fileType 3 and takes
    // dutyName as the name.
    return FileInfo(
        dutyId,
        fileUrl,
        courseNo,
        if (type == 0) {
            fileName
        } else {
            dutyName
        },
        fileSuffix = fileUrl.getFileExtension(),
        fileType = when (type) {
            0 -> 2
            1 -> 3
            else -> 1
        },
        roomId = roomId,
        sessionId = sessionId,
        token = token
    ).apply {
        // decodeUrl is the plain fileUrl, which the URL path requires to be non-empty.
        decodeUrl = this@toFileInfo.fileUrl
    }
}

/**
 * Returns true and shows a dialog when the notice flag is on and the device is not on Wi-Fi, and
 * the caller then aborts. Confirming only clears the flag, so the download has to be started
 * again, and later calls then pass.
 */
private fun onIntercept(context: Context, lifecycleOwner: LifecycleOwner?): Boolean {
    if (AppCache.isNoticeForNotWifi && !context.isWifiConnected()) {
        context.confirmDialog(
            lifecycleOwner,
            msg = "是否开启非WIFI环境下下载？",
            confirmStr = "开启",
            cancelStr = "取消",
            confirmBg = R.color.colorPrimary,
            onConfirm = { AppCache.isNoticeForNotWifi = false }
        )?.show()
        return true
    }
    return false
}

fun Downloader.deleteMaterial(material: StudyMaterial) {
    pauseDownload(FileInfo(material.id))
}

fun Downloader.startDownload(context: Context, lifecycleOwner: LifecycleOwner?, fileInfo: FileInfo) {
    if (onIntercept(context, lifecycleOwner)) return
    // Both read and write storage permissions are requested; if onGranted reports that not all
    // were granted, it falls back to onDenied.
    XXPermissions.with(context)
        .permission(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ).request(object : OnPermissionCallback {
            override fun onGranted(
                permissions: MutableList<String>?,
                all: Boolean
            ) {
                if (all) {
                    when (fileInfo.fileType) {
                        // Type 1 goes through the BaiJia SDK and needs room and token
                        1 -> {
                            // Type 1 requires a non-empty roomId and token; otherwise a toast is
                            // shown and nothing starts. The URL argument is empty because this
                            // path does not use it.
                            if (fileInfo.roomId.isNullOrEmpty() || fileInfo.token.isNullOrEmpty()) {
                                ToastUtil.show("下载参数错误")
                                return
                            }
                            startDownload(
                                "",
                                fileInfo
                            )
                        }
                        // A missing or empty decodeUrl silently does nothing; any fileType outside
                        // 0 to 3 is also ignored.
                        0, 2, 3 -> {
                            fileInfo.decodeUrl?.let { url ->
                                if (url.isNotEmpty()) {
                                    startDownload(
                                        url,
                                        fileInfo
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // A partial grant is treated as a denial and shows the same dialog.
                    onDenied(null, false)
                }
            }

            override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                context?.let {
                    context.confirmDialog(
                        lifecycleOwner,
                        msg = "我们需要相关权限，才能实现功能，请开启应用的相关权限。",
                    )?.show()
                }
            }
        })
}

fun Downloader.downloadFromFragment(fragment: Fragment, material: StudyMaterial) {
    fragment.requireContext().let { context ->
        if (onIntercept(context, fragment.viewLifecycleOwner)) return
        // onIntercept runs again inside startDownload, but off Wi-Fi with the flag set, the check
        // above has already returned.
        startDownload(
            fragment.requireContext(),
            fragment.viewLifecycleOwner,
            material.toFileInfo()
        )
    }
}

fun Downloader.downloadFromActivity(activity: FragmentActivity, courseNo: String, video: Video) {
    if (onIntercept(activity, activity)) return
    // The stored row, keyed by dutyId, decides the branch: no row starts a fresh record, state 5
    // only reports that the file is downloaded, and any other state restarts with the stored row.
    AppDatabase.getInstance().fileDao().get(video.dutyId).let { fileInfo ->
        when {
            fileInfo == null -> {
                ToastUtil.show("开始下载")
                startDownload(
                    activity,
                    activity,
                    video.toFileInfo(courseNo)
                )
            }
            fileInfo.downloadState == 5 -> {
                ToastUtil.show("已下载")
            }
            else -> {
                ToastUtil.show("已添加到下载队列")
                // The stored row is reused, but its decodeUrl is refreshed from the video, so a
                // URL-path download gets the current fileUrl.
                fileInfo.apply {
                    decodeUrl = video.fileUrl
                }.let { info ->
                    startDownload(
                        activity,
                        activity,
                        info
                    )
                }
            }
        }
    }
}
