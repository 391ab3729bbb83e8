/*
 * Lists the downloaded files of one course, injected as course_no, and drives each file's download
 * through SxDownloader. In init the files are read from fileDao, each unfinished download is reset
 * to idle, and the files are shown in a grid through FileItemViewBinder, which reports taps back
 * through the ValueCallback methods: onShow starts a download, onSelect pauses it and onHide opens
 * the local file. The activity registers itself as the downloader's listener in init and removes
 * itself in onDestroy. Each listener callback finds the matching row by fileId and copies the
 * state into it. The toolbar's right action toggles a selection mode for deleting files.
 */
package sx.study.ui.cache

import android.annotation.SuppressLint

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.study_activity_cache_file_layout.*

import app.base.ext.applyGridSpan
import app.base.ext.setNoDoubleClick
import app.base.ext.setupRecyclerView
import app.base.ext.setVisibleOrGone
import sx.common.base.BaseListActivity
import sx.common.download.DownloadListener2
import sx.common.download.SxDownloader
import sx.common.download.startDownload
import sx.common.ext.initToolbar
import sx.common.ext.openByType
import sx.common.room.AppDatabase
import sx.common.room.bean.FileInfo
import sx.common.view.ValueCallback
import sx.study.R
import sx.study.adapter.FileItemViewBinder
import sx.study.vm.CacheViewModel

import com.alibaba.android.arouter.launcher.ARouter

@SuppressLint("NotifyDataSetChanged")
@Route(path = "/study/file_cache")
class FileCacheActivity : BaseListActivity<CacheViewModel>(),
    ValueCallback<FileInfo>,
    DownloadListener2 {
    @Autowired(name = "course_no")
    @JvmField
    var courseNo: String? = null

    /**
     * Built on first use. The same instance is toggled by expandSelector, so selection mode lives
     * in its selectable flag.
     */
    private val itemBinder: FileItemViewBinder by lazy {
        FileItemViewBinder(
            listener = this
        )
    }


    override fun onHide(fileInfo: FileInfo) {
        // Opens the local copy through filePath, which is set by onCompleted.
        openByType(fileInfo.filePath, this, fileInfo.fileName)
    }

    override fun onSelect(info: FileInfo) {
        SxDownloader.getInstance().pauseDownload(info)
    }

    override fun onShow(fileInfo: FileInfo) {
        // decodeUrl is copied from fileUrl right before each start.
        fileInfo.decodeUrl = fileInfo.fileUrl
        SxDownloader.getInstance().startDownload(this, this, fileInfo)
    }

    /**
     * The callback's FileInfo may be another object than the row, so the row is found by fileId
     * and changed in place. Only the first match is updated, and no match does nothing. Because
     * forEachIndexed is inline, return leaves onProgress itself.
     */
    override fun onProgress(fileInfo: FileInfo, progress: Int) {
        items.forEachIndexed { index, o ->
            if (o is FileInfo && o.fileId == fileInfo.fileId) {
                o.downloadState = fileInfo.downloadState
                o.progress = progress
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onFailed(fileInfo: FileInfo) {
        items.forEachIndexed { index, o ->
            if (o is FileInfo && o.fileId == fileInfo.fileId) {
                o.downloadState = fileInfo.downloadState
                // Same lookup as onProgress; on failure the progress goes back to 0.
                o.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onCompleted(fileInfo: FileInfo) {
        items.forEachIndexed { index, o ->
            if (o is FileInfo && o.fileId == fileInfo.fileId) {
                o.downloadState = fileInfo.downloadState
                // Only completion copies filePath, which onHide later opens.
                o.filePath = fileInfo.filePath
                o.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onCanceled(fileInfo: FileInfo) {
        items.forEachIndexed { index, o ->
            if (o is FileInfo && o.fileId == fileInfo.fileId) {
                o.downloadState = fileInfo.downloadState
                o.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onPaused(fileInfo: FileInfo) {
        items.forEachIndexed { index, o ->
            if (o is FileInfo && o.fileId == fileInfo.fileId) {
                // A pause keeps the last progress value, unlike failure, cancel and start, which
                // zero it.
                o.downloadState = fileInfo.downloadState
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onStarted(fileInfo: FileInfo) {
        items.forEachIndexed { index, o ->
            if (o is FileInfo && o.fileId == fileInfo.fileId) {
                o.downloadState = fileInfo.downloadState
                o.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onDestroy() {
        // Removed before the base teardown. This runs even when a null course_no meant the
        // listener was never added.
        SxDownloader.getInstance().removeListener(this)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.study_activity_cache_file_layout
    }

    override fun init() {
        super.init()
        // courseNo is only read after this inject call.
        ARouter.getInstance().inject(this)
        initToolbar(
            "资料",
            onNavigationClick = { onBackPressed() },
            rightText = "删除",
            onRightClick = ::expandSelector
        )
        // Copied to a local val so the non-null smart cast holds. A null course_no leaves the list
        // empty and no listener added, but the delete button is still wired.
        val courseNo = this.courseNo
        if (courseNo != null) {
            adapter.register(FileInfo::class.java, itemBinder)
            recycler_view.setupRecyclerView(adapter)
            recycler_view.applyGridSpan()
            SxDownloader.getInstance().addListener(this)
            val files = AppDatabase.getInstance().fileDao()
                .getAll(courseNo, 0)
            // The DAO result may be null, and an empty list adds nothing.
            files?.run {
                if (isNotEmpty()) {
                    // Every download that has not finished (state 5) starts again from the idle state
                    forEach {
                        if (it.downloadState != 5) {
                            it.downloadState = 0
                        }
                    }
                    items.addAll(this)
                    adapter.notifyDataSetChanged()
                }
            }
        }
        tv_delete.setNoDoubleClick {
            deleteSelectedFiles()
        }
    }

    private fun deleteSelectedFiles() {
        // Only FileInfo rows with isSelected set are deleted. With none selected the method does
        // nothing and selection mode stays on.
        val selectedItems = items
            .filterIsInstance<FileInfo>()
            .filter { fileInfo -> fileInfo.isSelected }
        if (selectedItems.isNotEmpty()) {
            // Each file goes through the downloader's delete before its row is removed. Selection
            // mode is then toggled off. For example, with 3 rows all selected, items ends up empty
            // and the activity finishes.
            selectedItems.forEach { SxDownloader.getInstance().delete(it) }
            items.removeAll(selectedItems)
            adapter.notifyDataSetChanged()
            expandSelector()
            if (items.isEmpty()) {
                finish()
            }
        }
    }

    private fun expandSelector() {
        // Flips selection mode, and the full notify redraws every row for the new flag. The delete
        // button is visible only while selectable is true.
        itemBinder.selectable = !itemBinder.selectable
        adapter.notifyDataSetChanged()
        tv_delete.setVisibleOrGone(itemBinder.selectable)
    }
}
