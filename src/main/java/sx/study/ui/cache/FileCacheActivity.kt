package sx.study.ui.cache

import android.annotation.SuppressLint

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.study_activity_cache_file_layout.*

import app.base.ext.setOnSingleClickListener
import app.base.ext.setupDivider
import app.base.ext.setupRecyclerView
import app.base.ext.setVisible
import sx.common.base.BaseListActivity
import sx.common.download.DownloadListener2
import sx.common.download.SxDownloader
import sx.common.download.startDownloadWithPermission
import sx.common.ext.initToolbar
import sx.common.ext.openByType
import sx.common.room.AppDatabase
import sx.common.room.bean.FileInfo
import sx.common.view.ValueCallback
import sx.study.R
import sx.study.adapter.FileItemViewBinder
import sx.study.vm.CacheViewModel

import z.RouterManager

/**
 * Lists one course's downloaded files. Acts as the row callback and as download listener, updating
 * rows matched by fileId.
 */
@SuppressLint("NotifyDataSetChanged")
@Route(path = "/study/file_cache")
class FileCacheActivity : BaseListActivity<CacheViewModel>(),
    ValueCallback<FileInfo>,
    DownloadListener2 {
    @Autowired(name = "course_no")
    @JvmField
    var courseNo: String? = null

    /**
     * Lazy so the binder can take this activity as callback; its selectable flag drives selection
     * mode.
     */
    private val itemBinder: FileItemViewBinder by lazy {
        FileItemViewBinder(
            callback = this
        )
    }


    /**
     * Opens the local file, picking a handler from the file name.
     */
    override fun onHide(fileInfo: FileInfo) {
        fileInfo.filePath.openByType(this, fileInfo.fileName)
    }

    /**
     * Pauses this item's download.
     */
    override fun onSelect(info: FileInfo) {
        SxDownloader.getInstance().pause(info)
    }

    /**
     * decodeUrl is set from fileUrl before the download starts.
     */
    override fun onShow(fileInfo: FileInfo) {
        fileInfo.decodeUrl = fileInfo.fileUrl
        SxDownloader.getInstance().startDownloadWithPermission(this, this, fileInfo)
    }

    /**
     * Matches by fileId, not by reference, and copies the new values onto the listed item. return
     * stops at the first match; with no match nothing changes.
     */
    override fun onDownloadProgress(fileInfo: FileInfo, progress: Int) {
        getItems().forEachIndexed { index, o ->
            if (o is FileInfo && o.fileId == fileInfo.fileId) {
                o.downloadState = fileInfo.downloadState
                o.progress = progress
                getAdapter().notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * A failed download shows zero progress.
     */
    override fun onDownloadFailed(fileInfo: FileInfo) {
        getItems().forEachIndexed { index, o ->
            if (o is FileInfo && o.fileId == fileInfo.fileId) {
                o.downloadState = fileInfo.downloadState
                o.progress = 0
                getAdapter().notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * The listed item takes the new filePath so that opening it later uses the updated location.
     */
    override fun onFilePathUpdated(fileInfo: FileInfo) {
        getItems().forEachIndexed { index, o ->
            if (o is FileInfo && o.fileId == fileInfo.fileId) {
                o.downloadState = fileInfo.downloadState
                o.filePath = fileInfo.filePath
                o.progress = 0
                getAdapter().notifyItemChanged(index)
                return
            }
        }
    }

    override fun onDownloadReset(fileInfo: FileInfo) {
        getItems().forEachIndexed { index, o ->
            if (o is FileInfo && o.fileId == fileInfo.fileId) {
                o.downloadState = fileInfo.downloadState
                o.progress = 0
                getAdapter().notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Progress stays as it was; only the state changes.
     */
    override fun onDownloadStateChanged(fileInfo: FileInfo) {
        getItems().forEachIndexed { index, o ->
            if (o is FileInfo && o.fileId == fileInfo.fileId) {
                o.downloadState = fileInfo.downloadState
                getAdapter().notifyItemChanged(index)
                return
            }
        }
    }

    override fun onDownloadComplete(fileInfo: FileInfo) {
        getItems().forEachIndexed { index, o ->
            if (o is FileInfo && o.fileId == fileInfo.fileId) {
                o.downloadState = fileInfo.downloadState
                o.progress = 0
                getAdapter().notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Runs even when no listener was added because course_no was missing.
     */
    override fun onDestroy() {
        SxDownloader.getInstance().removeListener(this)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.study_activity_cache_file_layout
    }

    override fun init() {
        super.init()
        // Must run before courseNo is read below.
        RouterManager.getInstance().inject(this)
        initToolbar(
            "资料",
            doBack = { onBackPressed() },
            rightText = "删除",
            rightClick = ::expandSelector
        )
        // Local copy so the mutable field can be smart-cast to non-null.
        val courseNo = this.courseNo
        // Without course_no, the list stays empty and no listener is added.
        if (courseNo != null) {
            getAdapter().register(FileInfo::class.java, itemBinder)
            recycler_view.setupRecyclerView(getAdapter())
            recycler_view.setupDivider()
            SxDownloader.getInstance().addListener(this)
            val files = AppDatabase.getInstance().fileDao()
                .getAll(courseNo, 0)
            // A null result shows nothing.
            files?.run {
                if (isNotEmpty()) {
                    // Every download that has not finished (state 5) starts again from the idle state
                    forEach {
                        if (it.downloadState != 5) {
                            it.downloadState = 0
                        }
                    }
                    getItems().addAll(this)
                    getAdapter().notifyDataSetChanged()
                }
            }
        }
        tv_delete.setOnSingleClickListener {
            deleteSelectedFiles()
        }
    }

    private fun deleteSelectedFiles() {
        val selectedItems = getItems()
            .filterIsInstance<FileInfo>()
            .filter { fileInfo -> fileInfo.isSelected }
        // With nothing selected, nothing is deleted and selection mode stays on.
        if (selectedItems.isNotEmpty()) {
            selectedItems.forEach { SxDownloader.getInstance().delete(it) }
            getItems().removeAll(selectedItems)
            getAdapter().notifyDataSetChanged()
            // Leaves selection mode after deleting; the screen closes once no files remain.
            expandSelector()
            if (getItems().isEmpty()) {
                finish()
            }
        }
    }

    private fun expandSelector() {
        // Every row is redrawn so all of them show or hide their selector; the delete button is
        // visible only in selection mode.
        itemBinder.selectable = !itemBinder.selectable
        getAdapter().notifyDataSetChanged()
        tv_delete.setVisible(itemBinder.selectable)
    }
}
