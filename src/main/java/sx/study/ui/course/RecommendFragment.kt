/*
 * Shows the courses recommended for one course number as a two-column grid with pull-to-refresh
 * and load-more. ARouter injects courseNo in init, and setup, retry and every request are skipped
 * while it is null or empty. One page counter links the paths: the refresh and load-more callbacks
 * set it before requesting, and the coursesData observer hands it to paging with each result.
 * onReady starts the first load through autoRefresh and loadData.
 */
package sx.study.ui.course

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.study_fragment_course_detial_layout.*
import com.alibaba.android.arouter.launcher.ARouter
import app.base.ext.fragmentDpToPx
import app.base.ext.paging
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefreshAndLoadMore
import sx.common.base.BaseListFragment
import sx.common.bean.goods.GoodsCourse
import sx.study.R
import sx.study.adapter.CourseRecommendItemViewBinder
import sx.study.vm.CourseViewModel

@SuppressLint("NotifyDataSetChanged")
@Route(path = "/study/courses_recommend")
class RecommendFragment : BaseListFragment<CourseViewModel>() {

    @Autowired(name = "course_no")
    @JvmField
    var courseNo: String? = null

    /**
     * Refresh resets it to 1, load-more adds 1, and the observer reads it, so only one request
     * should be in flight at a time.
     */
    private var page: Int = 1

    override fun getLayoutId() = R.layout.study_fragment_course_detial_layout

    private fun loadData() {
        // The local copy lets the mutable property smart-cast to a non-null String for the call.
        val courseNo = courseNo
        if (!courseNo.isNullOrEmpty()) viewModel.requestRecommendCourses(courseNo, page)
    }

    override fun onRetry() {
        if (!courseNo.isNullOrEmpty()) {
            showLoading()
            loadData()
        }
    }

    override fun init(view: View) {
        // Injection has to come first so that the courseNo checks below see the routed value.
        ARouter.getInstance().inject(this)
        super.init(view)
        if (!courseNo.isNullOrEmpty()) {
            adapter.register(GoodsCourse::class.java, CourseRecommendItemViewBinder())
            recycler_view.setupRecyclerView(
                adapter,
                layoutManager = GridLayoutManager(context, 2),
                itemDecoration = { position, outRect ->
                    // two-column grid: gap below every item, above the first row, split between columns
                    val space = fragmentDpToPx(15)
                    outRect.bottom = space
                    if (position < 2) {
                        // Positions 0 and 1 form the first row, so only they get a top gap.
                        outRect.top = space
                    }
                    if (position % 2 == 0) {
                        // Even positions are the left column: left items get space / 2 on the
                        // right and right items get it on the left, so columns sit about one space
                        // apart (a 45 px space gives 22 + 22).
                        outRect.right = space / 2
                    } else {
                        outRect.left = space / 2
                    }
                }
            )
            smart_refresh_layout.setupRefreshAndLoadMore({
                // The observer hands page to paging with each result, so page must still
                // name the page just requested.
                page = 1
                loadData()
            }, {
                page += 1
                loadData()
            })
        }
    }

    override fun onViewReady(view: View) {
        viewModel.coursesData.observe(viewLifecycleOwner, Observer {
            // Both are finished because the result does not say whether a refresh or a load-more
            // produced it.
            smart_refresh_layout.finishRefresh()
            smart_refresh_layout.finishLoadMore()
            smart_refresh_layout.paging(this, adapter, items, page, it)
        })
    }

    override fun onReady() {
        if (!courseNo.isNullOrEmpty()) {
            smart_refresh_layout.autoRefresh()
            loadData()
        }
    }

    override fun getLoadingTarget(): View = smart_refresh_layout
}
