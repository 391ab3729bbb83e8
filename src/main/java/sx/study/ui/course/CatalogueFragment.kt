/*
 * Shows a course's chapter catalogue as one flat list: the course header, then each chapter, with
 * an open chapter's videos spliced in right after it. The course is injected by the router in
 * init, and onReady, pull-to-refresh and retry ask the view model for the catalogue. The
 * catalogueData observer rebuilds the list, keeping each chapter's open state by fileGroupId, or
 * on first load opening the chapter that holds the last video. While resumed, each emission of the
 * live-state flow requests play states, and a changed live or transcoding state reloads the whole
 * catalogue; playback-finished events update watch progress.
 */
package sx.study.ui.course

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.study_fragment_course_detial_layout.*
import kotlinx.coroutines.flow.FlowCollector
import app.base.ext.fragmentDpToPx
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefresh
import sx.common.AppGlobal
import sx.common.base.BaseListFragment
import sx.common.bean.CourseChapter
import sx.common.bean.requestBody.PlayRecordBody
import sx.common.bean.study.StudyCourse
import sx.common.bean.video.Video
import sx.net.ext.launch
import sx.study.R
import sx.study.adapter.CatalogueChapterItemViewBinder
import sx.study.adapter.CatalogueVideoItemViewBinder
import sx.study.adapter.CourseInfoItemViewBinder
import sx.study.vm.CourseViewModel

@Route(path = "/study/courses_catalogue")
@SuppressLint("NotifyDataSetChanged")
class CatalogueFragment : BaseListFragment<CourseViewModel>() {

    /**
     * Filled by ARouter under the key "study_course"; when it stays null, init registers no
     * binders and no catalogue is ever requested.
     */
    @Autowired(name = "study_course")
    @JvmField
    var course: StudyCourse? = null

    override fun getLoadingTarget(): View = smart_refresh_layout

    override fun getLayoutId() = R.layout.study_fragment_course_detial_layout

    override fun init(view: View) {
        // Must run before super.init and before course is read, since course is only set by this
        // injection.
        ARouter.getInstance().inject(this)
        super.init(view)
        course?.run {
            adapter.register(
                StudyCourse::class.java,
                CourseInfoItemViewBinder()
            )
            adapter.register(
                CourseChapter::class.java,
                CatalogueChapterItemViewBinder {
                    // Refresh is true here so the adapter redraws after toggleChapter inserts or
                    // removes by the chapter's current isOpen.
                    toggleChapter(it, true)
                })
            adapter.register(Video::class.java, CatalogueVideoItemViewBinder(this))
            // Every item gets 15dp of bottom spacing, and only the first item also gets 15dp on
            // top.
            recycler_view.setupRecyclerView(adapter) { position, outRect ->
                val space = this@CatalogueFragment.fragmentDpToPx(15)
                outRect.bottom = space
                if (position == 0) {
                    outRect.top = space
                }
            }
            smart_refresh_layout.setupRefresh {
                viewModel.requestCatalogue(isLive, courseNo)
            }
        }
    }

    override fun onReady() {
        course?.run {
            smart_refresh_layout.autoRefresh()
            viewModel.requestCatalogue(isLive, courseNo)
        }
    }

    override fun onViewReady(view: View) {
        viewModel.catalogueData.observe(viewLifecycleOwner) {
            smart_refresh_layout.finishRefresh()
            // Snapshot the old chapters before clearing, so their open state can be carried to the
            // new objects.
            val oldList = items.filterIsInstance<CourseChapter>()
            items.clear()
            // Null is treated as a failed load and an empty list as no chapters; the header is
            // added only when chapters exist.
            if (it == null) {
                showError()
            } else if (it.isEmpty()) showEmpty()
            else {
                showContent()
                course?.run(items::add)
                items.addAll(it)
                if (oldList.isEmpty()) {
                    //初次加载
                    var pos = 0
                    // The last chapter holding a video marked isLast wins; with none, pos stays 0.
                    // Example: four chapters with the marked video in index 2 open chapter 2.
                    it.forEachIndexed { index, chapter ->
                        if (chapter.containsLastVideo()) pos = index
                    }
                    val chapter = it[pos]
                    chapter.isOpen = true
                    toggleChapter(chapter, false)
                } else {
                    items.forEach { index ->
                        if (index is CourseChapter) {
                            val oldChapter =
                                oldList.firstOrNull { chapter -> chapter.fileGroupId == index.fileGroupId }
                            // Chapters with no match in the old list start closed.
                            index.isOpen = oldChapter?.isOpen ?: false
                        }
                    }
                    // Iterates a filtered copy because toggleChapter inserts into items; refresh
                    // is false since notifyDataSetChanged follows.
                    items.filterIsInstance<CourseChapter>().forEach { chapter ->
                        if (chapter.isOpen) toggleChapter(chapter, false)
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }
        viewModel.recentLiveData.observe(viewLifecycleOwner) { list ->
            if (!list.isNullOrEmpty()) {
                for (playState in list) {
                    // Only live videos are compared; the first differing state reloads the
                    // catalogue and skips refreshLiveState.
                    val data = viewModel.catalogueData.value ?: continue
                    val click = findVideoByDutyId(data, playState.dutyId) ?: continue
                    if (playState.liveState != click.liveState || playState.playbackTranscodingState != click.playbackTranscodingState) {
                        course?.run { viewModel.requestCatalogue(isLive, courseNo) }
                        return@observe
                    }
                }
                viewModel.refreshLiveState()
            }
        }
        viewModel.launch {
            // Collection is cancelled when the view drops below RESUMED and restarts when it
            // resumes.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.observeLiveStateRefresh().collect(DurationFlowCollector(viewModel))
            }
        }
        AppGlobal.viewModel?.playFinishEvent?.observe(viewLifecycleOwner) { data ->
            if (data == null || data.courseNo != course?.courseNo) return@observe
            items.forEach {
                if (it is CourseChapter) {
                    // Same precedence as toggleChapter: live videos are updated only when there
                    // are no recorded ones.
                    it.recordingCourseDutyVOS.takeUnless { videos -> videos.isNullOrEmpty() }
                        ?.updateRecentlyWatch(data)
                        ?: it.livingCourseDutyVOS?.updateRecentlyWatch(data)
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun onRetry() {
        course?.run {
            showLoading()
            viewModel.requestCatalogue(isLive, courseNo)
        }
    }

    // Recorded videos take precedence; live videos are used only when there are no recorded ones.
    private fun toggleChapter(chapter: CourseChapter, refresh: Boolean) {
        chapter.recordingCourseDutyVOS.takeUnless { it.isNullOrEmpty() }
            ?.run { insertOrRemoveVideos(this, chapter, refresh) }
            ?: chapter.livingCourseDutyVOS.takeUnless { it.isNullOrEmpty() }
                ?.run { insertOrRemoveVideos(this, chapter, refresh) }
    }

    private fun CourseChapter.containsLastVideo(): Boolean {
        // Live videos are checked only when recorded videos are null or empty; a null live list
        // yields false.
        recordingCourseDutyVOS.takeUnless { it.isNullOrEmpty() }?.run { return any { it.isLast } }
        return livingCourseDutyVOS?.run { return any { it.isLast } } ?: false
    }

    private fun List<Video>.updateRecentlyWatch(data: PlayRecordBody) {
        forEach {
            if (data.dutyId == it.dutyId) {
                it.recentlyWatch = 1
                data.duration?.let { duration -> it.duration = duration.toInt() }
                data.watchSchedule?.let { second -> it.watchSchedule = second.toInt() }
                // Zero duration is skipped, leaving the old percentage. Example: watchSchedule 30
                // of duration 120 gives 25.
                if (it.duration > 0) it.watchSchedulePercentage = it.watchSchedule.toFloat() / it.duration * 100
            } else {
                // Every other video in the list is cleared, so only videos with the finished
                // dutyId stay marked.
                it.recentlyWatch = 0
            }
        }
    }


    /**
     * Searches live videos only and returns the first match in chapter order; any stops at the
     * first chapter that matches.
     */
    private fun findVideoByDutyId(data: List<CourseChapter>, dutyId: Int): Video? {
        var find: Video? = null
        data.any {
            val list = it.livingCourseDutyVOS ?: return@any false
            val match = list.firstOrNull { v -> v.dutyId == dutyId } ?: return@any false
            find = match
            true
        }
        return find
    }

    private fun insertOrRemoveVideos(
        items: List<Video>,
        chapter: CourseChapter,
        refresh: Boolean
    ) {
        var pos = 0
        // Matches by identity, so the chapter must be the same object held in items; pos++ places
        // videos right after it, and an unfound chapter leaves pos at 1.
        this.items.forEachIndexed { index, o -> if (chapter === o) pos = index }
        pos++
        if (chapter.isOpen) this.items.addAll(pos, items) else this.items.removeAll(items.toList())
        if (refresh) adapter.notifyDataSetChanged()
    }

    /**
     * Ignores the emitted value; each emission just triggers requestLivePlayState.
     */
    private class DurationFlowCollector(private val model: CourseViewModel) :
        FlowCollector<Long> {
        override suspend fun emit(value: Long) {
            model.requestLivePlayState()
        }
    }
}
