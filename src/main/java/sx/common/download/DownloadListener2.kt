package sx.common.download

import sx.common.room.bean.FileInfo

/**
 * Told about every state change of a download; fileInfo carries the row as stored, downloadState
 * already updated.
 */
interface DownloadListener2 {
    fun onStarted(fileInfo: FileInfo)

    fun onProgress(fileInfo: FileInfo, progress: Int)

    fun onPaused(fileInfo: FileInfo)

    fun onCompleted(fileInfo: FileInfo)

    fun onFailed(fileInfo: FileInfo)

    fun onCanceled(fileInfo: FileInfo)
}
