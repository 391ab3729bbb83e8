/*
 * Shows a paged course list for the Classify passed in the fragment arguments. init injects
 * classify and, only if it is non-null, wires refresh, load-more, the course binder and item
 * spacing. onReady and onRetry then request page 1. Each request reads the shared page field. The
 * coursesData observer ends both the refresh and load-more states and hands the result to paging.
 * When classify is null, nothing is wired or requested.
 */
package sx.home.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.base.ext.fragmentDpToPx
import app.base.ext.paging
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefreshAndLoadMore
import sx.common.base.BaseListFragment
import sx.common.bean.goods.Classify
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.requestBody.GoodsCoursesBody
import sx.home.R
import sx.home.adapter.CourseItemViewBinder
import sx.home.vm.CourseViewModel

@Route(path = "/home/display_courses")
class DisplayCoursesFragment : BaseListFragment<CourseViewModel>() {

    @Autowired(name = "classify")
    @JvmField
    var classify: Classify? = null

    /**
     * Sent as current in every request. Refresh, retry and first load reset it to 1, and load-more
     * increments it.
     */
    var page = 1

    override fun onRetry() {
        classify?.let {
            showLoading()
            page = 1
            requestCourses(it.groupId)
        }
    }

    override fun init(view: View) {
        super.init(view)
        // Must run before classify is read, since all wiring below depends on it being set.
        ARouter.getInstance().inject(this)
        classify?.let { classify ->
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
                .setupRefreshAndLoadMore({
                    page = 1
                    requestCourses(classify.groupId)

                }, {
                    // Incremented before the request, so after page 1 the load-more fetches page
                    // 2.
                    page++
                    requestCourses(classify.groupId)
                })

            adapter.register(GoodsCourse::class.java, CourseItemViewBinder())

            requireView().findViewById<RecyclerView>(R.id.recycler_view).setupRecyclerView(adapter) { _, outRect ->
                val spacing = fragmentDpToPx(15)
                outRect.bottom = spacing
                outRect.left = spacing
                outRect.right = spacing

            }
        }
    }

    override fun getLayoutId() = R.layout.home_fragment_display_layout


    override fun onReady() {
        classify?.let {
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()
            page = 1
            requestCourses(it.groupId)
        }
    }

    override fun onViewReady(view: View) {
        viewModel.coursesData.observe(viewLifecycleOwner) { state ->
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishLoadMore()
            // Gets page as it is when the result is observed, so it can differ from the page that
            // was requested if another request changed it meanwhile.
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).paging(
                this@DisplayCoursesFragment,
                adapter,
                items,
                page,
                state
            )
        }
    }


    private fun requestCourses(groupId: Int) {
        viewModel.requestCourses(GoodsCoursesBody(groupId).apply {
            // Page goes in through current after construction, and groupId goes through the
            // constructor.
            current = page
        })
    }

    override fun getLoadingTarget(): View =
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)

}
