package sx.common.download

import app.base.ext.getCacheFile
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.core.download.DownloadTaskListener
import com.arialyy.aria.core.inf.IEntity
import com.arialyy.aria.core.task.DownloadTask
import sx.common.base.BaseApp
import sx.common.room.AppDatabase
import sx.common.room.bean.FileInfo
import java.io.File

/**
 * Downloads by URL through Aria into the cache folder "download", one file per FileInfo id. Each
 * Aria task keeps that id as its extend field, so its callbacks find the stored row, save the new
 * downloadState (the codes BaiJiaDownloader uses) and the file path, and tell the listeners.
 */
class SxDownloader private constructor() : Downloader, DownloadTaskListener {

    companion object {
        private val instance: Lazy<Downloader> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SxDownloader()
        }

        fun getInstance(): Downloader {
            return instance.value
        }
    }

    private val fileDao by lazy {
        AppDatabase.getInstance().fileDao()
    }

    private val listeners = ArrayList<DownloadListener2>()

    init {
        Aria.download(this).register()
    }

    private fun findTask(target: FileInfo): DownloadEntity? =
        Aria.download(this).taskList?.firstOrNull { it.str == target.fileId.toString() }

    private fun notify(task: DownloadTask?, state: Int, event: DownloadListener2.(FileInfo) -> Unit) {
        // A task whose row is gone (deleted) tells nobody.
        task?.extendField?.toIntOrNull()?.let(fileDao::get)?.let { notify(it, task.filePath, state, event) }
    }

    private fun notify(row: FileInfo, path: String?, state: Int, event: DownloadListener2.(FileInfo) -> Unit) {
        row.downloadState = state
        row.filePath = path
        fileDao.put(row)
        listeners.forEach { it.event(row) }
    }

    override fun addListener(listener: DownloadListener2) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: DownloadListener2) {
        listeners.remove(listener)
    }

    override fun startDownload(downloadUrl: String, target: FileInfo) {
        // As in BaiJiaDownloader, an existing row keeps its state until the first callback.
        if (fileDao.get(target.fileId) == null) fileDao.put(target)
        val task = findTask(target)
        if (task == null) {
            val folder = BaseApp.appContext.getCacheFile("download").apply { mkdirs() }
            val path = File(folder, "${target.fileId}.${target.fileSuffix}").absolutePath
            val taskId = Aria.download(this).load(downloadUrl)
                .setFilePath(path)
                .setExtendField(target.fileId.toString())
                .create()
            // Aria refuses a task it cannot start (bad URL or path, missing permission) with -1.
            if (taskId == -1L) fileDao.get(target.fileId)?.let { notify(it, null, 4) { onFailed(it) } }
        } else if (task.state != IEntity.STATE_RUNNING && task.state != IEntity.STATE_COMPLETE) {
            Aria.download(this).load(task.id).resume()
        }
    }

    override fun pauseDownload(target: FileInfo) {
        findTask(target)?.let { Aria.download(this).load(it.id).stop() }
    }

    override fun delete(target: FileInfo) {
        findTask(target)?.let { Aria.download(this).load(it.id).cancel(true) }
        fileDao.get(target.fileId)?.let { row ->
            row.filePath?.let { File(it).delete() }
            fileDao.delete(row)
        }
        target.downloadState = 0
        listeners.forEach { it.onCanceled(target) }
    }

    override fun onWait(task: DownloadTask?) = notify(task, 1) { onStarted(it) }

    override fun onPre(task: DownloadTask?) = Unit

    override fun onTaskPre(task: DownloadTask?) = Unit

    override fun onTaskResume(task: DownloadTask?) = notify(task, 2) { onStarted(it) }

    override fun onTaskStart(task: DownloadTask?) = notify(task, 2) { onStarted(it) }

    override fun onTaskStop(task: DownloadTask?) = notify(task, 3) { onPaused(it) }

    override fun onTaskCancel(task: DownloadTask?) = notify(task, 0) { onCanceled(it) }

    override fun onTaskFail(task: DownloadTask?, e: Exception?) = notify(task, 4) { onFailed(it) }

    override fun onTaskComplete(task: DownloadTask?) = notify(task, 5) { onCompleted(it) }

    override fun onTaskRunning(task: DownloadTask?) = notify(task, 2) { onProgress(it, task?.percent ?: 0) }

    override fun onNoSupportBreakPoint(task: DownloadTask?) = Unit
}
