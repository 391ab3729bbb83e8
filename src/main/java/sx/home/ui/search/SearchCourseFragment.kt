/*
 * Shows paged course search results for the keyword held by the activity-scoped SearchViewModel. A
 * keyword arrives either as onSearchEvent's current value in onReady or as a later emission seen
 * in onViewReady. Each new keyword resets page to 1 and requests courses. Pull-to-refresh reloads
 * page 1 and load-more increments page, both reusing searchText. Results come back through
 * coursesData, where the refresh layout's refresh and load-more states are finished and paging
 * merges the result into items.
 */
package sx.home.ui.search

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.home_fragment_search_course_layout.*
import sx.base.BaseViewModel
import app.base.ext.fragmentDpToPx
import app.base.ext.paging
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefreshAndLoadMore
import sx.common.adapter.TitleItemViewBinder
import sx.common.base.BaseListFragment
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.requestBody.GoodsCoursesBody
import sx.home.R
import sx.home.adapter.search.SearchCourseItemViewBinder
import sx.home.vm.SearchViewModel

@Route(path = "/home/search_course")
class SearchCourseFragment : BaseListFragment<BaseViewModel>() {

    private var searchViewModel: SearchViewModel? = null
    private var searchText: String? = null
    /**
     * Sent as GoodsCoursesBody.current and passed to paging with each result. It is
     * reset to 1 for a new keyword, refresh or retry, and incremented on load-more.
     */
    private var page = 1

    override fun getLoadingTarget(): View {
        return smart_refresh_layout
    }

    override fun onRetry() {
        // Without a keyword there is nothing to retry, so the loading view is not shown.
        val key = searchText ?: return
        showLoading()
        page = 1
        loadCourses(key)
    }

    override fun showErrorView(message: String?, icon: Int) {
        // The given message and icon are ignored, so every error shows the empty-search text and
        // icon.
        super.showErrorView("暂无搜索结果", R.mipmap.icon_search_failed)
    }

    override fun init(view: View) {
        super.init(view)
        searchViewModel = getActivityViewModel(SearchViewModel::class.java)
        adapter.register(TitleItemViewBinder.ItemData::class.java, TitleItemViewBinder { title ->
            title.setPadding(fragmentDpToPx(5), 0, 0, 0)
        })
        adapter.register(GoodsCourse::class.java, SearchCourseItemViewBinder())

        recycler_view.setupRecyclerView(adapter, itemDecoration = { position, outRect ->
            val margin = fragmentDpToPx(15)
            if (position == 0) {
                outRect.top = margin
            }
            outRect.left = margin
            outRect.right = margin
            outRect.bottom = margin
        })

        smart_refresh_layout.setupRefreshAndLoadMore({
            // Refresh and load-more do nothing until a keyword has been set.
            searchText?.let {
                page = 1
                loadCourses(it)
            }
        }, {
            searchText?.let {
                page++
                loadCourses(it)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_search_course_layout
    }

    override fun onReady() {
        val key = searchViewModel?.onSearchEvent?.value
        key?.let {
            // Re-enables load-more in case the previous keyword had reached its last page.
            smart_refresh_layout.resetNoMoreData()
            searchText = it
            page = 1
            loadCourses(it)
        }
    }

    private fun loadCourses(key: String) {
        searchViewModel?.requestCourses(GoodsCoursesBody(searchKey = key).also {
            it.current = page
        })
    }

    override fun onViewReady(view: View) {
        searchViewModel?.run {
            coursesData.observe(viewLifecycleOwner) {
                smart_refresh_layout.finishRefresh()
                smart_refresh_layout.finishLoadMore()
                // page is passed as it stands when the result arrives. The lambda puts the title
                // item at index 0.
                smart_refresh_layout.paging(this@SearchCourseFragment, adapter, items, page, it) {
                    items.add(0, TitleItemViewBinder.ItemData("搜索结果"))
                }
            }
            onSearchEvent.observe(viewLifecycleOwner) {
                // Same reset as in onReady, for a keyword that changes while the view is alive.
                smart_refresh_layout.resetNoMoreData()
                searchText = it
                page = 1
                loadCourses(it)
            }
        }
    }
}
