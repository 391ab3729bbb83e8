/*
 * Lists a course's study materials and keeps each row's download state in step with SxDownloader.
 * init injects courseNo, registers the row binder with this fragment as its callback, hooks
 * pull-to-refresh and subscribes to the downloader; onDestroyView unsubscribes. Material lists
 * arrive through the getMaterialsData observer, while download events are matched to rows by id
 * and patch the matching row in place. Row actions open, download or delete a file.
 */
package sx.study.ui.course

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefresh
import sx.common.base.BaseListFragment
import sx.common.bean.study.StudyMaterial
import sx.common.download.DownloadListener2
import sx.common.download.SxDownloader
import sx.common.download.deleteMaterial
import sx.common.download.downloadFromFragment
import sx.common.download.fillDownloadStates
import sx.common.ext.openByType
import sx.common.room.bean.FileInfo
import sx.common.view.ValueCallback
import sx.net.bean.parseState
import sx.study.R
import sx.study.adapter.MaterialItemViewBinder
import sx.study.vm.MaterialViewModel
import com.alibaba.android.arouter.launcher.ARouter

@SuppressLint("NotifyDataSetChanged")
@Route(path = "/study/courses_materials")
class MaterialsFragment : BaseListFragment<MaterialViewModel>(),
    ValueCallback<StudyMaterial>,
    DownloadListener2 {

    @Autowired(name = "course_no")
    @JvmField
    var courseNo: String? = null

    override fun getLayoutId(): Int {
        return R.layout.study_fragment_course_detial_layout
    }

    override fun onReady() {
        val courseNo = courseNo ?: return
        if (courseNo.isEmpty()) {
            return
        }
        // The refresh spinner and the request both start here; the observer later calls
        // finishRefresh to stop the spinner.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()
        viewModel.requestMaterials(courseNo)
    }

    override fun onRetry() {
        val courseNo = courseNo ?: return
        if (courseNo.isEmpty()) {
            return
        }
        // Retry shows the loading view instead of the refresh spinner.
        showLoading()
        viewModel.requestMaterials(courseNo)
    }

    override fun getLoadingTarget(): View {
        return requireView().findViewById(R.id.smart_refresh_layout)
    }

    override fun init(view: View) {
        // courseNo must be injected before the check below; when it is null or empty nothing is
        // wired, including the downloader listener.
        ARouter.getInstance().inject(this)
        super.init(view)
        val courseNo = courseNo ?: return
        if (courseNo.isEmpty()) {
            return
        }
        // The binder gets this fragment as its callback, so row actions come back to onHide,
        // onShow and onSelect.
        adapter.register(StudyMaterial::class.java, MaterialItemViewBinder(this))
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setupRecyclerView(adapter)
        val refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        refreshLayout.setupRefresh {
            viewModel.requestMaterials(courseNo)
        }
        // Only added when a course number exists; onDestroyView removes it so download events stop
        // reaching a fragment whose view is gone.
        SxDownloader.getInstance().addListener(this)
    }

    override fun onViewReady(view: View) {
        viewModel.getMaterialsData.observe(viewLifecycleOwner) { resultState ->
            val refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
            // finishRefresh runs for every result, success or failure, so the spinner started by
            // onReady or a pull does not stay on.
            refreshLayout.finishRefresh()
            items.clear()
            resultState.parseState({ data ->
                if (!data.isNullOrEmpty()) {
                    showContent()
                    // fillDownloadStates runs on the list before it becomes the adapter's items,
                    // so the first render already carries those states.
                    data.fillDownloadStates()
                    items.addAll(data)
                } else {
                    showEmpty()
                }
            }, {
                showError()
            })
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        // The listener is removed before super.onDestroyView, so no download callback touches the
        // adapter after the view is torn down.
        SxDownloader.getInstance().removeListener(this)
        super.onDestroyView()
    }

    override fun onHide(param: StudyMaterial) {
        // Opens the file at the material's path, passing its fileName along.
        openByType(param.path, requireContext(), param.fileName)
    }

    override fun onSelect(item: StudyMaterial) {
        // Deletion is handed to SxDownloader; this method itself does not touch items or the
        // adapter.
        SxDownloader.getInstance().deleteMaterial(item)
    }

    override fun onShow(item: StudyMaterial) {
        // decodeUrl is set from fileUrl first, so the item handed to the downloader already has
        // it.
        item.decodeUrl = item.fileUrl
        SxDownloader.getInstance().downloadFromFragment(this, item)
    }

    override fun onCompleted(model: FileInfo) {
        // Rows are found by a linear scan comparing StudyMaterial.id with fileId. The return exits
        // onCompleted itself, not just the lambda, so only the first match changes. For items [id
        // 5, id 7] and fileId 7, index 1 gets the new state, path and zero progress and is redrawn
        // alone.
        items.forEachIndexed { index, study ->
            if (study !is StudyMaterial) {
                return@forEachIndexed
            }
            if (study.id == model.fileId) {
                study.downloadState = model.downloadState
                study.path = model.filePath
                study.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onStarted(fileInfo: FileInfo) {
        items.forEachIndexed { index, study ->
            if (study !is StudyMaterial) {
                return@forEachIndexed
            }
            if (study.id == fileInfo.fileId) {
                study.downloadState = fileInfo.downloadState
                study.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onProgress(fileInfo: FileInfo, progress: Int) {
        items.forEachIndexed { index, study ->
            if (study !is StudyMaterial) {
                return@forEachIndexed
            }
            if (study.id == fileInfo.fileId) {
                study.downloadState = fileInfo.downloadState
                // Unlike the other callbacks, this one stores the reported progress (e.g. 40)
                // before redrawing only that row.
                study.progress = progress
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onFailed(fileInfo: FileInfo) {
        items.forEachIndexed { index, study ->
            if (study !is StudyMaterial) {
                return@forEachIndexed
            }
            if (study.id == fileInfo.fileId) {
                study.downloadState = fileInfo.downloadState
                // A failed download resets progress to 0 but keeps whatever state fileInfo
                // carries.
                study.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onCanceled(fileInfo: FileInfo) {
        items.forEachIndexed { index, study ->
            if (study !is StudyMaterial) {
                return@forEachIndexed
            }
            if (study.id == fileInfo.fileId) {
                study.downloadState = fileInfo.downloadState
                study.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun onPaused(fileInfo: FileInfo) {
        items.forEachIndexed { index, study ->
            if (study !is StudyMaterial) {
                return@forEachIndexed
            }
            if (study.id == fileInfo.fileId) {
                // Pause leaves progress untouched, so the row keeps the last value it reached.
                study.downloadState = fileInfo.downloadState
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Performs the same row update as onCompleted, except that path is left unchanged; it is not
     * one of the listener overrides.
     */
    fun onDownloadCompleted(fileInfo: FileInfo) {
        items.forEachIndexed { index, study ->
            if (study !is StudyMaterial) {
                return@forEachIndexed
            }
            if (study.id == fileInfo.fileId) {
                study.downloadState = fileInfo.downloadState
                study.progress = 0
                adapter.notifyItemChanged(index)
                return
            }
        }
    }
}
