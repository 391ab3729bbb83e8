/*
 * Shows one course type's study list in a pull-to-refresh RecyclerView, and a statistics header
 * only for the ALL type. loadCourses asks StudyViewModel for courses and, for ALL, for statistics.
 * The LiveData observers set in onViewReady pass the replies to handleCoursesResult and
 * handleStatisticResult, which fill the shared items list or the lazily inflated header. A
 * play-finish event from AppGlobal.viewModel reloads at once while the page is resumed, or later
 * from onResume through pendingRefresh.
 */
package sx.study.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.base.ext.fragmentDpToPx
import app.base.ext.getViewColor
import app.base.ext.hide
import app.base.ext.setRoundBackground
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefresh
import app.base.ext.show
import app.base.ext.viewDpToPx
import sx.common.AppGlobal
import sx.common.CourseType
import sx.common.base.BaseListFragment
import sx.common.bean.requestBody.PlayRecordBody
import sx.common.bean.study.StudyCourse
import sx.common.bean.study.StudyStatistic
import sx.net.bean.ResultState
import sx.net.bean.parseState
import sx.study.R
import sx.study.adapter.CourseItemViewBinder
import sx.study.view.StatisticView
import sx.study.vm.StudyViewModel

@Route(path = "/study/courses")
class CoursesFragment : BaseListFragment<StudyViewModel>() {
    /**
     * ARouter fills this from the "course_type" argument when init injects; it stays ALL if that
     * argument is absent.
     */
    @Autowired(name = "course_type")
    @JvmField
    var courseType = CourseType.ALL

    /**
     * Caches the header root, because ViewStub.inflate removes the stub from the hierarchy and a
     * second lookup of vs_statistic would return null.
     */
    private var statisticView: View? = null
    private var pendingRefresh = false

    private fun showStatistic(statistic: StudyStatistic) {
        // Other course types never inflate the header, so their statisticView stays null and the
        // hide calls on it do nothing.
        if (courseType != CourseType.ALL) return

        if (statisticView == null) {
            statisticView =
                requireView().findViewById<ViewStub?>(R.id.vs_statistic)?.inflate()
        }

        val view = statisticView ?: return
        view.show()
        view.findViewById<TextView>(R.id.tv_total)?.text =
            statistic.totalWatchTimes.toString()
        view.findViewById<StatisticView>(R.id.tv_completed_count)?.run {
            title.text = "学完课程数"
            value.text = statistic.completedNum.toString()
            column.setRoundBackground(getViewColor(R.color.color_94e8a2), viewDpToPx(10))
        }
        view.findViewById<StatisticView>(R.id.tv_uncompleted_count)?.run {
            title.text = "未学课程数"
            value.text = statistic.unLearnNum.toString()
            column.setRoundBackground(getViewColor(R.color.color_ffeb99), viewDpToPx(10))
        }
        view.findViewById<StatisticView>(R.id.tv_day_count)?.run {
            title.text = "学习天数"
            value.text = statistic.learnDays.toString()
            column.setRoundBackground(getViewColor(R.color.color_ffd8d6), viewDpToPx(10))
        }
    }

    private fun loadCourses() {
        // Statistics are requested only for ALL, matching the guard in showStatistic.
        if (courseType == CourseType.ALL) viewModel.requestStudyStatistic()
        viewModel.requestCourses(courseType)
    }

    private fun handleCoursesResult(state: ResultState<List<StudyCourse>>) {
        // Stops the refresh animation before the result is parsed, on success and on error alike.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
            .finishRefresh()
        // Clears the list before parsing, so a null, empty or failed reply leaves no stale rows
        // behind the empty or error view.
        items.clear()
        state.parseState(onSuccess = {
            it?.takeIf { list -> list.isNotEmpty() }?.let { courses ->
                showContent()
                items.addAll(courses)
            } ?: showEmpty()
        }, onError = { showError() })
        adapter.notifyDataSetChanged()
    }

    private fun handleStatisticResult(state: ResultState<StudyStatistic>) {
        state.parseState(onSuccess = { statistic ->
            if (statistic != null) showStatistic(statistic) else statisticView?.hide()
        }, onError = { statisticView?.hide() })
    }

    private fun handlePlayRecordChange(body: PlayRecordBody) {
        // Play events are ignored while items holds nothing, so an empty or error page is not
        // reloaded by them.
        if ((items.isNullOrEmpty())) return
        // Set only when the page is not resumed, and cleared when it is, which reloads at once.
        // onResume then reloads once the page is visible again.
        pendingRefresh = !isResumed
        if (!pendingRefresh) loadCourses()
    }

    override fun onRetry() {
        showLoading()
        loadCourses()
    }

    override fun getLayoutId() = R.layout.study_courses_fragment_layout

    override fun init(view: View) {
        // Must run before super.init and before the courseType check below, or that check would
        // see the default ALL.
        ARouter.getInstance().inject(this)
        super.init(view)
        if (courseType != CourseType.ALL) view.findViewById<AppBarLayout>(R.id.appbar_layout)
            .hide()
        // Each StudyCourse in items is drawn by CourseItemViewBinder.
        adapter.register(StudyCourse::class.java, CourseItemViewBinder())
        // Every row gets a 15 dp bottom gap; the position argument is not used.
        view.findViewById<RecyclerView>(R.id.recycler_view).setupRecyclerView(
            adapter,
            itemDecoration = { position, outRect ->
                outRect.bottom = fragmentDpToPx(15)
            }
        )
        view.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setupRefresh {
            loadCourses()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when a play-finish event arrived while the page was not resumed.
        if (pendingRefresh) loadCourses()
    }

    override fun onReady() {
        // autoRefresh shows the refresh header, and loadCourses then requests the data directly.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()
        loadCourses()
    }

    override fun getLoadingTarget(): View =
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewReady(view: View) {
        viewModel.apply {
            // Observers tied to viewLifecycleOwner get values only while the view lifecycle is at
            // least started, so the requireView calls in the handlers have a view.
            coursesData.observe(viewLifecycleOwner) { handleCoursesResult(it) }
            statisticData.observe(viewLifecycleOwner) { handleStatisticResult(it) }
        }
        // If AppGlobal.viewModel or its playFinishEvent is null, no play-finish reloads happen.
        AppGlobal.viewModel?.playFinishEvent?.observe(viewLifecycleOwner) {
            handlePlayRecordChange(it)
        }
    }
}
