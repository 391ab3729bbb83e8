/*
 * Wraps one shared SDK DownloadManager as the app's Downloader for playback videos. It mirrors
 * each task's status into the FileInfo database table and passes it on to registered
 * DownloadListener2 observers. startDownload creates a task or resumes one found by room and
 * session id. startTask then stores the FileInfo row if it is missing and attaches the single SDK
 * listener. Every SDK callback goes through syncInfoWithTask, which reloads the row by file id,
 * writes the mapped state back and hands the fresh row to the observers.
 */
package sx.common.download

import com.baijiahulian.common.networkv2.HttpException
import com.baijiayun.constant.VideoDefinition
import com.baijiayun.download.DownloadListener
import com.baijiayun.download.DownloadManager
import com.baijiayun.download.DownloadTask
import com.baijiayun.download.constant.TaskStatus
import io.reactivex.Observable
import app.mainthread.AndroidSchedulers
import java.io.File
import app.base.ext.getCacheFile
import sx.common.base.BaseApp
import sx.common.room.AppDatabase
import sx.common.room.bean.FileInfo

class BaiJiaDownloader : Downloader {

    /**
     * The SYNCHRONIZED lazy holder makes concurrent first calls to getInstance still build only
     * one downloader.
     */
    companion object {
        private val instance: Lazy<Downloader> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BaiJiaDownloader()
        }

        /**
         * The bj_download cache subfolder is resolved once, and the manager downloads into it.
         */
        private val PARENT_FILE by lazy {
            BaseApp.appContext.getCacheFile("bj_download")
        }


        fun getInstance(): Downloader {
            return instance.value
        }

        fun getParentFile(): File {
            return PARENT_FILE
        }
    }

    /**
     * Timestamp of the last forwarded progress event, shared by all tasks; starting at 0 lets the
     * first event through.
     */
    var lastProgressTime = 0L

    private val fileDao by lazy {
        AppDatabase.getInstance().fileDao()
    }


    /**
     * Observers registered through addListener; each SDK event is forwarded to all of them in
     * registration order.
     */
    private val listeners = ArrayList<DownloadListener2>()
    /**
     * One listener instance is attached to every task in startTask, so the affected row is found
     * only through syncInfoWithTask.
     */
    private val listener: DownloadListener by lazy {
        object : DownloadListener {
            /**
             * The row is deleted after its state has been synced, and listeners then get
             * onCanceled with that last copy.
             */
            override fun onDeleted(task: DownloadTask) {
                (task.let(::syncInfoWithTask))?.let { fileInfo ->
                    fileDao.delete(fileInfo)
                    listeners.forEach { it.onCanceled(fileInfo) }
                }
            }

            override fun onError(task: DownloadTask, e: HttpException) {
                (task.let(::syncInfoWithTask))?.let { fileInfo ->
                    listeners.forEach { it.onProgress(fileInfo, task.progress.toInt()) }
                }
            }

            override fun onFinish(task: DownloadTask) {
                (task.let(::syncInfoWithTask))?.let { fileInfo ->
                    listeners.forEach { it.onCompleted(fileInfo) }
                }
            }

            override fun onPaused(task: DownloadTask) {
                (task.let(::syncInfoWithTask))?.let { fileInfo ->
                    listeners.forEach { it.onPaused(fileInfo) }
                }
            }

            override fun onProgress(task: DownloadTask) {
                // Forward progress at most once every 300 ms
                if (System.currentTimeMillis() - lastProgressTime > 300L) {
                    // The window is shared across tasks, so one task's event can suppress
                    // another's; for example, with events at 1000 ms and 1200 ms, only the first
                    // is forwarded.
                    lastProgressTime = System.currentTimeMillis()
                    (task.let(::syncInfoWithTask))?.let{ fileInfo ->
                        listeners.forEach { it.onProgress(fileInfo, task.progress.toInt()) }
                    }
                }
            }

            override fun onStarted(task: DownloadTask) {
                (task.let(::syncInfoWithTask))?.let { fileInfo ->
                    listeners.forEach { it.onStarted(fileInfo) }
                }
            }
        }
    }

    /**
     * The order in which definitions are preferred: 720P first, 1080P only as the last choice.
     */
    private val preferredDefinitions = listOf<VideoDefinition>(
        VideoDefinition._720P,
        VideoDefinition.SHD,
        VideoDefinition.HD,
        VideoDefinition.SD,
        VideoDefinition._1080P
    )

    val manager by lazy {
        DownloadManager.getInstance(
            BaseApp.appContext
        ).apply {
            // The folder path is given a trailing File.separator.
            targetFolder = "${getParentFile().absolutePath}${File.separator}"
            preferredDefinitionList = preferredDefinitions
            // Loads previously saved tasks so that allTasks and getTaskByRoom can see them.
            loadDownloadInfo()
        }
    }

    private fun createTask(
        target: FileInfo
    ): Observable<DownloadTask> {
        // The file id goes in as the last argument, as a string; syncInfoWithTask expects the
        // task's extraInfo to parse back to that id.
        return manager.newPlaybackDownloadTask(
            target.fileName,
            target.roomId!!.toLong(),
            target.sessionId,
            target.token,
            target.fileId.toString()
        )
    }

    private fun syncInfoWithTask(
        downloadTask: DownloadTask
    ): FileInfo? {
        // Returns null when no row exists for the id, so callbacks for unknown tasks reach no
        // listener; toInt throws if extraInfo is not numeric.
        return downloadTask.videoDownloadInfo.extraInfo.toInt().let(fileDao::get)
            ?.apply {
                // For example, a paused task stores 3 and a finished one stores 5; any status not
                // listed stores 0, the same as Cancel.
                downloadState = when (downloadTask.taskStatus) {
                    TaskStatus.New -> 1
                    TaskStatus.Downloading -> 2
                    TaskStatus.Pause -> 3
                    TaskStatus.Error -> 4
                    TaskStatus.Finish -> 5
                    TaskStatus.Cancel -> 0
                    else -> 0
                }
            }
            ?.apply(fileDao::put)
    }

    private fun startTask(downloadTask: DownloadTask, target: FileInfo) {
        // An existing row is kept as stored, so any fields of target that differ are not written
        // here.
        if (fileDao.get(target.fileId) == null) {
            fileDao.put(target)
        }
        downloadTask.downloadListener = listener
        downloadTask.start()
    }


    override fun addListener(listener: DownloadListener2) {
        // A duplicate registration is ignored, so a listener receives each event only once.
        if (!listeners.contains(listener))
            listeners.add(listener)
    }

    override fun removeListener(listener: DownloadListener2) {
        listeners.remove(listener)
    }

    override fun startDownload(downloadUrl: String, target: FileInfo) {
        // When there are no tasks at all, the room lookup is skipped and a task is created
        // directly.
        if (manager.allTasks.isNullOrEmpty()) {
            createTask(target)
                .observeOn(AndroidSchedulers.getMainThread())
                .subscribe({
                    startTask(it, target)
                }, {
                    listeners.forEach { listener -> listener.onFailed(target) }
                })
        } else {
            // downloadUrl is not used on this path; the task is found by room and session id, and
            // roomId must be a non-null number.
            val task = manager.getTaskByRoom(target.roomId!!.toLong(), target.sessionId)
            if (task == null) {
                createTask(target)
                    .observeOn(AndroidSchedulers.getMainThread())
                    .subscribe({
                        startTask(it, target)
                    }, {
                        listeners.forEach { listener -> listener.onFailed(target) }
                    })
            } else {
                // Only New, Pause, Error and Cancel tasks are restarted; a Downloading or Finish
                // task is left alone, and no listener is called.
                when (task.taskStatus) {
                    TaskStatus.New, TaskStatus.Pause, TaskStatus.Error, TaskStatus.Cancel -> {
                        startTask(task, target)
                    }
                    else -> {

                    }
                }
            }
        }
    }

    override fun pauseDownload(target: FileInfo) {
        // Does nothing when no task exists for this room and session.
        manager.getTaskByRoom(target.roomId!!.toLong(), target.sessionId)
            ?.pause()
    }

    override fun delete(target: FileInfo) {
        // The database row is not touched here; it is removed only in the onDeleted callback.
        manager.getTaskByRoom(target.roomId!!.toLong(), target.sessionId)
            ?.let(manager::deleteTask)
    }

}
