package sx.common.download

import sx.common.room.bean.FileInfo

/**
 * A download engine for FileInfo rows: BaiJiaDownloader for BaiJia replays (file type 1),
 * SxDownloader for files by URL (file types 0, 2 and 3).
 */
interface Downloader {
    fun addListener(listener: DownloadListener2)

    fun removeListener(listener: DownloadListener2)

    fun startDownload(downloadUrl: String, target: FileInfo)

    fun pauseDownload(target: FileInfo)

    fun delete(target: FileInfo)
}
