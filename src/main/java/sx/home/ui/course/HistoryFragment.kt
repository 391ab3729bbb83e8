/*
 * Shows the user's course history as a paged list with pull-to-refresh and load-more, and lets the
 * user select and delete entries. Each request goes through CourseViewModel with the current page,
 * and each coursesData result is passed to paging together with items and adapter. A
 * DeleteViewModel event toggles a selection mode held by the single CourseItemViewBinder. The
 * delete button sends the selected course numbers, and the deleteCoursesData result removes those
 * entries and ends selection mode.
 */
package sx.home.ui.course

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.base.ext.fragmentDpToPx
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.paging
import app.base.ext.setVisibleOrGone
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefreshAndLoadMore
import sx.common.base.BaseListFragment
import sx.common.bean.goods.GoodsCourse
import sx.common.vm.DeleteViewModel
import sx.home.R
import sx.home.adapter.CourseItemViewBinder
import sx.home.vm.CourseViewModel
import sx.net.bean.parseState
import com.alibaba.android.arouter.launcher.ARouter

@SuppressLint("NotifyDataSetChanged")
@Route(path = "/home/history_courses")
class HistoryFragment : BaseListFragment<CourseViewModel>() {

    /**
     * Assigned in init from getActivityViewModel and null until then, so its event is observed
     * through safe calls.
     */
    private var deleteViewModel: DeleteViewModel? = null
    /**
     * One binder instance serves every row, so its selectable flag is the fragment's
     * selection-mode state: the delete event flips it and a successful delete clears it.
     */
    private val itemViewBinder = CourseItemViewBinder()
    /**
     * Reset to 1 by refresh, retry and onReady, and incremented by load-more. The current value is
     * passed to paging with each result.
     */
    private var page = 1

    override fun onRetry() {
        showLoading()
        page = 1
        viewModel.requestHistoryCourses(page)
    }

    override fun init(view: View) {
        super.init(view)
        ARouter.getInstance().inject(this)
        deleteViewModel = getActivityViewModel(DeleteViewModel::class.java)

        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
            .setupRefreshAndLoadMore(
                onRefresh = {
                    page = 1
                    viewModel.requestHistoryCourses(page)
                },
                onLoadMore = {
                    page++
                    viewModel.requestHistoryCourses(page)
                }
            )

        adapter.register(GoodsCourse::class.java, itemViewBinder)
        // The decoration callback gives each item 15 dp of bottom spacing.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setupRecyclerView(adapter = adapter) { _, outRect ->
            outRect.bottom = fragmentDpToPx(15)
        }

        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener(DeleteClickListener(500, this))
    }

    override fun getLayoutId() = R.layout.home_fragment_favorite_courses_layout

    override fun onReady() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()
        page = 1
        viewModel.requestHistoryCourses(page)
    }

    override fun getLoadingTarget() = requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)

    override fun onViewReady(view: View) {
        // Both the refresh and the load-more animations are finished on every result, whichever
        // one started it. Paging then merges the result using the value page holds at that moment.
        viewModel.coursesData.observe(viewLifecycleOwner) {
            val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
            smartRefreshLayout.finishRefresh()
            smartRefreshLayout.finishLoadMore()

            smartRefreshLayout.paging(
                this,
                adapter = adapter,
                items = items,
                paging = page,
                result = it
            )
        }

        viewModel.deleteCoursesData.observe(viewLifecycleOwner) {
            // Dismisses the dialog shown by the delete click on both success and failure.
            hideLoadingDialog()
            it.parseState(
                {
                    // The success value is the collection of deleted course numbers, and a null or
                    // empty one leaves the list and selection mode as they are. Otherwise matching
                    // GoodsCourse entries are removed, selection mode ends, the delete button is
                    // hidden, and the empty state appears if nothing is left.
                    if (!it.isNullOrEmpty()) {
                        items.removeAll { item -> item is GoodsCourse && it.contains(item.courseNo) }
                        itemViewBinder.selectable = false
                        adapter.notifyDataSetChanged()
                        requireView().findViewById<TextView>(R.id.tv_delete).hide()
                        if (items.isEmpty()) {
                            showEmpty()
                        }
                    }
                },
                { throwable ->
                    showToast(throwable.msg ?: "请求失败，请重试")
                }
            )
        }

        deleteViewModel?.event?.observe(viewLifecycleOwner) {
            // Selection mode toggles only when the event's first value is 0 and the list has at
            // least one item. The delete button's visibility follows the new selectable value.
            if (it.first == 0 && items.isNotEmpty()) {
                itemViewBinder.selectable = !itemViewBinder.selectable
                adapter.notifyDataSetChanged()
                requireView().findViewById<TextView>(R.id.tv_delete).setVisibleOrGone(itemViewBinder.selectable)
            }
        }
    }

    // Ignores clicks that come within [interval] ms of the last accepted click anywhere in the app.
    class DeleteClickListener(
        private val interval: Long,
        private val fragment: HistoryFragment
    ) : View.OnClickListener {

        /**
         * Collects the course numbers of all selected GoodsCourse items and requests deletion only
         * if at least one is selected. With a 500 ms interval, taps at 1000, 1300 and 1600 ms run
         * at 1000 and 1600, and the 1300 tap is dropped because its delta is 300. The timestamp is
         * updated even when nothing is selected.
         */
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            val delta = currentTime - lastTime
            if (lastTime == 0L || delta >= interval) {
                lastTime = currentTime
                with(fragment) {
                    val deleteIds = mutableListOf<String>()
                    items.forEach {
                        if (it is GoodsCourse && it.isSelected)
                            deleteIds.add(it.courseNo)
                    }
                    if (deleteIds.isNotEmpty()) {
                        showLoadingDialog()
                        viewModel.deleteHistoryCourse(
                            2,
                            deleteIds
                        )
                    }
                }
            }
        }
    }
}
