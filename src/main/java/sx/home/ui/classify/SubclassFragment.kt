/*
 * Shows a paged list of courses for one injected classify, ordered by a sort the user picks from
 * four header labels. Arguments are injected in init, then pull-to-refresh, load-more and each
 * sort label set the page and the sort code and call requestCourses, which asks the view model for
 * data. Results come back through coursesDataForSort, where the observer discards any result
 * tagged with a sort code other than the current one and hands the rest to the paging helper. page
 * and sortType are shared state read by every request path.
 */
package sx.home.ui.classify

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.home_fragment_subclass_layout.*

import app.base.ext.paging
import app.base.ext.fragmentDpToPx
import app.base.ext.getFragmentColor
import app.base.ext.lastTime as lastClickTime
import app.base.ext.setRightDrawable
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefreshAndLoadMore
import sx.common.CourseType
import sx.common.base.BaseListFragment
import sx.common.bean.goods.Classify
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.requestBody.GoodsCoursesBody
import sx.home.R
import sx.home.adapter.CourseItemViewBinder
import sx.home.vm.CourseViewModel
import sx.net.bean.ResultState

import com.alibaba.android.arouter.launcher.ARouter

@Route(path = "/home/fragment_subclass")
@SuppressLint("NotifyDataSetChanged")
class SubclassFragment : BaseListFragment<CourseViewModel>() {

    /**
     * Injected route argument; when it stays null, init skips the list setup and requestCourses
     * sends nothing.
     */
    @Autowired(name = "classify")
    @JvmField
    var classify: Classify? = null

    /**
     * Defaults to ALL, which requestCourses turns into a null course type in the request body.
     */
    @Autowired(name = "course_type")
    @JvmField
    var courseType: CourseType = CourseType.ALL

    /**
     * Sort code sent with each request and compared against every result: null for the complex
     * order, 2 for sales, 3 or 4 for price and 5 or 6 for time.
     */
    private var sortType: Int? = null

    /**
     * One-based page number: reset to 1 by refresh, retry, onReady and every sort click, and
     * raised by one on load-more.
     */
    private var page = 1

    /**
     * Builds the request from the classify id, course type, current sort code and page, then
     * leaves the outcome to the coursesDataForSort observer.
     */
    private fun requestCourses() {
        classify?.run {
            viewModel.requestCoursesForSort(
                GoodsCoursesBody(
                    this.id,
                    if (courseType == CourseType.ALL) null else courseType.index,
                    sortType
                ).apply {
                    current = page
                }
            )
        }
    }

    override fun onRetry() {
        showLoading()
        page = 1
        requestCourses()
    }

    override fun init(view: View) {
        // Injection runs before the base init and before classify is read below, so the null check
        // sees the routed value.
        ARouter.getInstance().inject(this)
        super.init(view)

        classify?.run {
            adapter.register(GoodsCourse::class.java, CourseItemViewBinder())

            recycler_view.setupRecyclerView(adapter) { _, outRect ->
                outRect.bottom = fragmentDpToPx(15)
            }

            smart_refresh_layout.setupRefreshAndLoadMore({
                page = 1
                requestCourses()
            }, {
                // Page is raised before the request so current carries the next page number.
                ++page
                requestCourses()
            })
        }

        tv_complex.setOnClickListener(ComplexSortListener(interval = 500, fragment = this))
        tv_sales.setOnClickListener(SalesSortListener(interval = 500, fragment = this))
        tv_price.setOnClickListener(PriceSortListener(interval = 500, fragment = this))
        tv_time.setOnClickListener(TimeSortListener(interval = 500, fragment = this))
    }

    override fun getLayoutId() = R.layout.home_fragment_subclass_layout

    /**
     * Starts the refresh animation and loads the first page with the current sort code.
     */
    override fun onReady() {
        smart_refresh_layout.autoRefresh()
        page = 1
        requestCourses()
    }

    override fun getLoadingTarget(): View? = smart_refresh_layout

    /**
     * Every result is checked against sortType at arrival time, so a slow response for an order
     * the user has since left is ignored.
     */
    override fun onViewReady(slice: View) {

        viewModel.coursesDataForSort.observe(viewLifecycleOwner) { state ->
            val sort = when (state) {
                is ResultState.Success -> {
                    // A successful result is a pair whose first value is the sort code it was
                    // requested with.
                    state.data?.first
                }
                is ResultState.Error -> {
                    // Errors carry the sort code in their tag, cast to Int, or null when no tag is
                    // present.
                    if (state.tag != null) state.tag as Int else null
                }
            }
            // Drop results that belong to a sort order no longer selected
            if (sort != sortType) return@observe

            smart_refresh_layout.finishRefresh()
            smart_refresh_layout.finishLoadMore()

            // The pair is unwrapped so paging receives only the course data, or the bare error,
            // along with the current page.
            smart_refresh_layout.paging(
                this@SubclassFragment,
                adapter,
                items,
                page,
                when (state) {
                    is ResultState.Success -> ResultState.Success(state.data?.second)
                    is ResultState.Error -> ResultState.Error(state.error)
                }
            )
        }
    }

    /**
     * Selects the complex order by clearing the sort code and resetting the price and time arrows.
     */
    class ComplexSortListener(
        private val interval: Long = 500,
        private val fragment: SubclassFragment
    ) : View.OnClickListener {

        /**
         * lastClickTime is a single imported timestamp shared by all four listeners, so a click on
         * any label within the interval of a click on another label is also dropped. For example,
         * with clicks at 1000 and 1300 ms and an interval of 500, elapsed is 300, so the second
         * click does nothing and the stored time stays 1000.
         */
        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            val elapsed = currentTimeMillis - lastClickTime
            // Ignore clicks that follow the previous one within the interval
            if (lastClickTime == 0L || elapsed >= interval) {
                lastClickTime = currentTimeMillis
                fragment.apply {
                    tv_sales.setTextColor(Color.GRAY)
                    tv_price.setTextColor(Color.GRAY)
                    tv_time.setTextColor(Color.GRAY)

                    (v as TextView).setTextColor(fragment.getFragmentColor(R.color.colorPrimary))
                    tv_price.setRightDrawable(R.mipmap.icon_sort_normal)
                    tv_time.setRightDrawable(R.mipmap.icon_sort_normal)

                    sortType = null
                    showLoading()
                    page = 1
                    requestCourses()
                }
            }
        }

    }

    /**
     * Selects sort code 2. Price and time arrows return to their normal icon.
     */
    class SalesSortListener(
        private val interval: Long = 500,
        private val fragment: SubclassFragment
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            val elapsed = currentTimeMillis - lastClickTime
            // Ignore clicks that follow the previous one within the interval
            if (lastClickTime == 0L || elapsed >= interval) {
                lastClickTime = currentTimeMillis
                fragment.apply {
                    tv_complex.setTextColor(Color.GRAY)
                    tv_price.setTextColor(Color.GRAY)
                    tv_time.setTextColor(Color.GRAY)

                    (v as TextView).setTextColor(fragment.getFragmentColor(R.color.colorPrimary))
                    tv_price.setRightDrawable(R.mipmap.icon_sort_normal)
                    tv_time.setRightDrawable(R.mipmap.icon_sort_normal)

                    sortType = 2
                    showLoading()
                    page = 1
                    requestCourses()
                }
            }
        }

    }

    /**
     * Toggles price between codes 3 and 4 on repeated clicks and resets the time arrow.
     */
    class PriceSortListener(
        private val interval: Long = 500,
        private val fragment: SubclassFragment
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            val elapsed = currentTimeMillis - lastClickTime
            // Ignore clicks that follow the previous one within the interval
            if (lastClickTime == 0L || elapsed >= interval) {
                lastClickTime = currentTimeMillis
                fragment.apply {
                    tv_complex.setTextColor(Color.GRAY)
                    tv_sales.setTextColor(Color.GRAY)
                    tv_time.setTextColor(Color.GRAY)
                    tv_time.setRightDrawable(R.mipmap.icon_sort_normal)

                    (v as TextView).setTextColor(fragment.getFragmentColor(R.color.colorPrimary))

                    // Any code other than 3 switches to 3 with the small icon, and 3 switches to 4
                    // with the big icon. Starting from null, the clicks give 3, then 4, then 3
                    // again.
                    sortType = if (sortType != 3) {
                        tv_price.setRightDrawable(R.mipmap.icon_sort_small)
                        3
                    } else {
                        tv_price.setRightDrawable(R.mipmap.icon_sort_big)
                        4
                    }

                    showLoading()
                    page = 1
                    requestCourses()
                }
            }
        }

    }

    /**
     * Toggles time between codes 6 and 5 on repeated clicks and resets the price arrow.
     */
    class TimeSortListener(
        private val interval: Long = 500,
        private val fragment: SubclassFragment
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            val elapsed = currentTimeMillis - lastClickTime
            // Ignore clicks that follow the previous one within the interval
            if (lastClickTime == 0L || elapsed >= interval) {
                lastClickTime = currentTimeMillis
                fragment.apply {
                    tv_complex.setTextColor(Color.GRAY)
                    tv_sales.setTextColor(Color.GRAY)
                    tv_price.setTextColor(Color.GRAY)

                    (v as TextView).setTextColor(fragment.getFragmentColor(R.color.colorPrimary))
                    tv_price.setRightDrawable(R.mipmap.icon_sort_normal)

                    // Any code other than 6 switches to 6 with the small icon, and 6 switches to 5
                    // with the big icon. The first click therefore gives 6, not 5.
                    sortType = if (sortType != 6) {
                        fragment.tv_time.setRightDrawable(R.mipmap.icon_sort_small)
                        6
                    } else {
                        fragment.tv_time.setRightDrawable(R.mipmap.icon_sort_big)
                        5
                    }

                    showLoading()
                    page = 1
                    requestCourses()
                }
            }
        }

    }

}
