/*
 * Shows the cached courses for one CacheType, which ARouter injects from the cache_type argument
 * and which stays FILE when the route carries none. The type is given to the item binder once in
 * init and to every CacheViewModel request. Results arrive through viewModel.coursesData, observed
 * in onViewReady, and each emission stops the refresh spinner and replaces the whole item list
 * with an empty, content or error state.
 */
package sx.study.ui.cache

import android.annotation.SuppressLint
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.study_cache_courses_fragment_layout.*

import app.base.ext.fragmentDpToPx
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefresh
import sx.common.CacheType
import sx.common.base.BaseListFragment
import sx.common.bean.study.CacheCourse
import sx.net.bean.parseState
import sx.study.R
import sx.study.adapter.CacheCourseItemViewBinder
import sx.study.vm.CacheViewModel

import com.alibaba.android.arouter.launcher.ARouter

@Route(path = "/study/cache_courses")
class CacheCoursesFragment : BaseListFragment<CacheViewModel>() {
    /**
     * Read only after the inject call in init, so anything that uses it earlier sees the FILE
     * default.
     */
    @Autowired(name = "cache_type")
    @JvmField
    var cacheType: CacheType = CacheType.FILE

    override fun getLayoutId(): Int {
        return R.layout.study_cache_courses_fragment_layout
    }

    override fun onReady() {
        // Starts the pull-to-refresh animation and requests the list; the spinner is stopped when
        // coursesData emits.
        smart_refresh_layout.autoRefresh()
        loadCourses()
    }

    override fun getLoadingTarget(): View {
        return smart_refresh_layout
    }

    private fun loadCourses() {
        viewModel.requestCourses(cacheType)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewReady(view: View) {
        viewModel.coursesData
            .observe(viewLifecycleOwner) {
                smart_refresh_layout.finishRefresh()
                // Cleared before parsing so an empty or failed result leaves no stale rows from an
                // earlier load; a null list counts as empty.
                items.clear()
                it.parseState({ list ->
                    if (list.isNullOrEmpty()) {
                        showEmpty()
                    } else {
                        showContent()
                        items.addAll(list)
                    }
                }, {
                    showError()
                })
                // A full notify fits here because every emission replaces the whole list.
                adapter.notifyDataSetChanged()
            }
    }

    override fun onRetry() {
        showLoading()
        loadCourses()
    }

    override fun init(view: View) {
        // Injection must come before the binder registration, because CacheCourseItemViewBinder is
        // given the cacheType value at construction and would otherwise get the FILE default.
        ARouter.getInstance().inject(this)
        super.init(view)

        adapter.register(
            CacheCourse::class.java,
            CacheCourseItemViewBinder(cacheType)
        )
        recycler_view.setupRecyclerView(adapter, itemDecoration = { _, outRect ->
            outRect.bottom = fragmentDpToPx(15)
        })
        smart_refresh_layout.setupRefresh {
            loadCourses()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, in addition to the load started in onReady.
        viewModel.refreshCourses(cacheType)
    }
}
