/*
 * Shows a paged list of goods courses whose query arrives as the routed "params" argument. init
 * injects that argument and, only when it is present, sets up observation, pull-to-refresh and
 * load-more, the item binder and the list, then starts the first request. Every request goes
 * through requestCourses, which writes the shared page counter into the query before calling the
 * view model. Results come back through coursesData and are handed, with the same page, to the
 * paging helper on the refresh layout.
 */
package sx.home.ui.course

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.base.ext.dpToPx
import app.base.ext.paging
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefreshAndLoadMore
import sx.common.base.BaseListActivity
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.requestBody.GoodsCoursesBody
import sx.common.ext.initToolbar
import sx.home.R
import sx.home.adapter.CourseItemViewBinder
import sx.home.vm.CourseViewModel
import sx.net.bean.ResultState
import com.alibaba.android.arouter.launcher.ARouter

/**
 * @Description :详情课程列表
 */
@Route(path = "/home/courses")
class CoursesActivity : BaseListActivity<CourseViewModel>() {

    /**
     * Filled by the ARouter inject call in init; while it stays null the screen issues no requests
     * and retryLoad does nothing.
     */
    @JvmField
    @Autowired(name = "params")
    var requestBody: GoodsCoursesBody? = null

    /**
     * Page number of the next request; refresh and retry reset it to 1 and each load-more adds
     * one.
     */
    var page = 1


    private fun requestCourses() {
        requestBody?.let {
            // Writes the page into the injected body itself, so after two load-mores the body is
            // sent with current = 3.
            viewModel.requestCourses(it.apply { current = page })
        }
    }

    private fun observeState() {
        viewModel.coursesData.observe(this) {
            //请求的数据回调后，集成普通列表的请求回调处理方式
            handleState(it)
        }
    }

    private fun handleState(resultState: ResultState<List<GoodsCourse>>) {
        // Both spinners are stopped whichever gesture started the request, because one handler
        // serves refresh and load-more alike.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).paging(this, adapter, items, page, resultState)
    }


    override fun init() {
        // Injection has to run before the null check below, which is where requestBody is first
        // read.
        ARouter.getInstance().inject(this)
        super.init()
        initToolbar(
            title = "课程列表",
            onNavigationClick = {
                onBackPressed()
            }
        )
        if (requestBody != null) {
            observeState()
            findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).apply {
                setupRefreshAndLoadMore(onRefresh = {
                    page = 1
                    requestCourses()
                }, onLoadMore = {
                    page++
                    requestCourses()
                })
            }

            // GoodsCourse rows must be registered before the adapter is attached and the first
            // results arrive.
            adapter.register(GoodsCourse::class.java, CourseItemViewBinder())

            findViewById<RecyclerView>(R.id.recycler_view).setupRecyclerView(
                adapter,
                itemDecoration = { _, outRect ->
                    outRect.bottom = dpToPx(15)
                })

            findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()
            page = 1
            requestCourses()
        }
    }

    override fun getLayoutId(): Int = R.layout.home_activity_courses_layout

    override fun getLoadingTargetView(): View {
        return findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
    }

    /**
     * Restarts from page 1 after showing the loading view, however many pages had been loaded
     * before.
     */
    override fun retryLoad() {
        requestBody?.let {
            showLoading()
            page = 1
            requestCourses()
        }
    }
}
