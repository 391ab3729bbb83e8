/*
 * Shows one course's cached videos in a grid and lets the user start, pause, open or delete each
 * download. On init it loads rows from the local database, resets their unfinished states, and
 * registers the activity as a listener with two downloaders; onDestroy removes it from both. The
 * item binder reports clicks through ValueCallback, and each action goes to BaiJiaDownloader when
 * fileType is 1 and to SxDownloader otherwise. Each download callback finds the row with the same
 * fileId, copies its state and progress, and refreshes only that row.
 */
package sx.study.ui.cache

import android.annotation.SuppressLint
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.study_activity_cache_file_layout.*

import com.alibaba.android.arouter.launcher.ARouter

import app.base.ext.*
import app.base.ext.lastTime as lastClickTime
import sx.common.base.BaseListActivity
import sx.common.download.BaiJiaDownloader
import sx.common.download.DownloadListener2
import sx.common.download.SxDownloader
import sx.common.download.startDownload
import sx.common.ext.initToolbar
import sx.common.ext.openFile
import sx.common.room.AppDatabase
import sx.common.room.bean.FileInfo
import sx.common.view.ValueCallback
import sx.study.R
import sx.study.adapter.FileItemViewBinder
import sx.study.vm.CacheViewModel

@SuppressLint("NotifyDataSetChanged")
@Route(path = "/study/video_cache")
class VideoCacheActivity : BaseListActivity<CacheViewModel>(), ValueCallback<FileInfo>,
    DownloadListener2 {
    /**
     * Filled by ARouter.inject in init; when it is null, the list stays empty and no download
     * listeners are registered.
     */
    @Autowired(name = "course_no")
    @JvmField
    var courseNo: String? = null
    /**
     * The binder holds the selectable flag that expandSelector flips, and it passes item clicks
     * back to this activity.
     */
    private val itemBinder: FileItemViewBinder by lazy { FileItemViewBinder(listener = this) }

    //初始化View
    override fun init() {
        super.init()
        // Must run before the courseNo check, or courseNo would still be null here.
        ARouter.getInstance().inject(this)
        //初始化标题
        initToolbar("视频", rightText = "删除", onRightClick = ::expandSelector, onNavigationClick = {
            this@VideoCacheActivity.onBackPressed()
        })
        if (courseNo != null) {
            adapter.register(FileInfo::class.java, itemBinder)
            recycler_view.setupRecyclerView(adapter)
            recycler_view.applyGridSpan()
            SxDownloader.getInstance().addListener(this)
            BaiJiaDownloader.getInstance().addListener(this)
            // The non-null assertion holds because of the check on courseNo above.
            var list: List<FileInfo>? = AppDatabase.getInstance().fileDao().getAllVideo(courseNo!!)
            if (list != null && list.isNotEmpty()) {
                // 未下载完成的任务重置为初始状态
                list.forEach {
                    // Only the loaded objects change: a row at state 3 shows 0, and a row at 5
                    // keeps 5; nothing is written back to the database here.
                    if (it.downloadState != 5) {
                        it.downloadState = 0
                    }
                }
                items.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }

        // The delete button's listener is set even when courseNo is null.
        tv_delete.setOnClickListener(ThrottledClickListener(500L, this@VideoCacheActivity))
    }


    /**
     * 删除所选缓存
     * */
    private fun deleteSelected() {
        // Selected rows are gathered as Any and then narrowed back to FileInfo for the
        // downloaders.
        val waipingList = mutableListOf<Any>()
        items.forEach { item ->
            if (item is FileInfo && item.isSelected) {
                waipingList.add(item)
            }
        }
        // With nothing selected, the click does nothing and selection mode stays on.
        if (waipingList.isNotEmpty()) {
            val listWaiping: List<FileInfo> =
                waipingList.filterIsInstance<FileInfo>()
            listWaiping.forEach { file ->
                if (file.fileType == 1) {
                    BaiJiaDownloader.getInstance().delete(file)
                } else {
                    SxDownloader.getInstance().delete(file)
                }
            }
            items.removeAll(listWaiping)
            adapter.notifyDataSetChanged()
            // This flips selectable, so with selection mode on it turns it off and hides the
            // delete button.
            expandSelector()
            if (items.isEmpty()) {
                // The screen closes once the last cached item is deleted.
                finish()
            }
        }
    }

    /**
     * 切换选择模式
     * */
    private fun expandSelector() {
        itemBinder.selectable = !itemBinder.selectable

        // Every row must rebind to pick up the new flag, so a full refresh is used.
        adapter.notifyDataSetChanged()

        tv_delete.setVisibleOrGone(itemBinder.selectable)
    }


    override fun onDestroy() {
        // Undoes both registrations from init.
        SxDownloader.getInstance().removeListener(this)
        BaiJiaDownloader.getInstance().removeListener(this)
        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.study_activity_cache_file_layout


    override fun onHide(t: FileInfo) {
        // Opens the cached file itself, using the filePath that onCompleted keeps current.
        t.openFile()
    }

    override fun onSelect(t: FileInfo) {
        if (t.fileType == 1) {
            BaiJiaDownloader.getInstance().pauseDownload(t)
        } else {
            SxDownloader.getInstance().pauseDownload(t)
        }
    }

    override fun onShow(t: FileInfo) {
        if (t.fileType == 1) {
            BaiJiaDownloader.getInstance().startDownload(
                this@VideoCacheActivity,
                this@VideoCacheActivity,
                t
            )
        } else {
            // Only the SxDownloader path copies fileUrl into decodeUrl before starting; the BaiJia
            // path leaves decodeUrl as it is.
            t.decodeUrl = t.fileUrl
            SxDownloader.getInstance().startDownload(
                this@VideoCacheActivity,
                this@VideoCacheActivity,
                t
            )
        }
    }

    override fun onPaused(fileInfo: FileInfo) {
        // A linear scan by fileId, where return exits onPaused itself, so only the first match is
        // updated; an unknown fileId changes nothing.
        items.forEachIndexed { index, any ->
            if (any is FileInfo && any.fileId == fileInfo.fileId) {
                any.downloadState = fileInfo.downloadState
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onFailed(fileInfo: FileInfo) {
        items.forEachIndexed { index, any ->
            if (any is FileInfo && any.fileId == fileInfo.fileId) {
                any.downloadState = fileInfo.downloadState
                // Progress goes back to 0 so a failed row shows no partial bar.
                any.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onCompleted(fileInfo: FileInfo) {
        items.forEachIndexed { index, any ->
            if (any is FileInfo && any.fileId == fileInfo.fileId) {
                any.downloadState = fileInfo.downloadState
                // The new filePath is copied so a later onHide opens the finished file.
                any.filePath = fileInfo.filePath
                any.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onProgress(fileInfo: FileInfo, progress: Int) {
        items.forEachIndexed { index, any ->
            if (any is FileInfo && any.fileId == fileInfo.fileId) {
                any.downloadState = fileInfo.downloadState
                // For example, progress 40 stores 40 on the matching row together with its state.
                any.progress = progress
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onCanceled(fileInfo: FileInfo) {
        items.forEachIndexed { index, any ->
            if (any is FileInfo && any.fileId == fileInfo.fileId) {
                any.downloadState = fileInfo.downloadState
                any.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onStarted(fileInfo: FileInfo) {
        items.forEachIndexed { index, any ->
            if (any is FileInfo && any.fileId == fileInfo.fileId) {
                any.downloadState = fileInfo.downloadState
                // Progress starts from 0 for each new start.
                any.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Throttle example with duration 500: after a run at 1000, a click at 1300 is ignored (300 <
     * 500), and a click at 1500 runs (500 >= 500) and becomes the new last time; a stored 0 always
     * lets the click run.
     */
    private class ThrottledClickListener(
        private val duration: Long,
        private val activity: VideoCacheActivity
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            // This time is kept in a property from app.base.ext, not in this listener, so it
            // outlives any one listener instance.
            val lastTime = lastClickTime

            // 检查是否在防抖时间内
            if (lastTime == 0L || currentTime - lastTime >= duration) {
                lastClickTime = currentTime
                // 点击事件的具体处理逻辑
                activity.deleteSelected()
            }
        }
    }


}
