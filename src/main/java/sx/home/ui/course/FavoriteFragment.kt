/*
 * Lists the user's favourite courses with paging and lets the user delete a selection of them. The
 * refresh callbacks, onReady and onRetry reset or advance the page counter and call
 * requestFavorites, and results from coursesData go to the paging helper together with that
 * counter. A pair event from the DeleteViewModel switches the shared course binder into selection
 * mode and shows the delete button. A debounced click on that button collects the selected course
 * numbers and asks the view model to delete them, and the delete result removes the matching
 * items, leaves selection mode and hides the button.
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
import sx.net.bean.ResultState
import sx.net.bean.parseState
import com.alibaba.android.arouter.launcher.ARouter

@SuppressLint("NotifyDataSetChanged")
@Route(path = "/home/favorite_courses")
class FavoriteFragment : BaseListFragment<CourseViewModel>() {

    /**
     * Source of the selection events observed in onViewReady; it is assigned in init, so it is
     * null until then.
     */
    private var deleteViewModel: DeleteViewModel? = null

    /**
     * Kept as a field because its selectable flag is flipped by selection events and cleared after
     * a delete, and the adapter renders every course through it.
     */
    private val courseBinder = CourseItemViewBinder()
    private var page = 1

    override fun onRetry() {
        showLoading()
        page = 1
        viewModel.requestFavorites(page)
    }

    override fun init(view: View) {
        super.init(view)
        ARouter.getInstance().inject(this)
        deleteViewModel = getActivityViewModel(DeleteViewModel::class.java)

        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).apply {
            setupRefreshAndLoadMore(onRefresh = {
                page = 1
                viewModel.requestFavorites(page)
            }, onLoadMore = {
                page++
                viewModel.requestFavorites(page)
            })
        }

        adapter.register(GoodsCourse::class.java, courseBinder)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).setupRecyclerView(
            adapter,
            itemDecoration = { _, outRect ->
                outRect.bottom = fragmentDpToPx(15)
            })

        // Clicks that come within 500 ms of the last accepted one are dropped by the listener.
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener(DebouncedClickListener(500, this))
        viewModel.deleteCoursesData.observe(viewLifecycleOwner) {
            handleDeleteState(it)
        }

    }

    override fun getLayoutId(): Int = R.layout.home_fragment_favorite_courses_layout

    /**
     * The first load of the list, which starts again from page 1.
     */
    override fun onReady() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()
        page = 1
        viewModel.requestFavorites(page)
    }


    override fun getLoadingTarget(): View = requireView().findViewById(R.id.smart_refresh_layout)


    override fun onViewReady(view: View) {
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed rather
        // than with the fragment.
        viewModel.coursesData.observe(viewLifecycleOwner) {
            //请求的数据回调后，集成普通列表的请求回调处理方式
            handleListState(it)
        }
        deleteViewModel?.event?.observe(viewLifecycleOwner) {
            handleSelectionChange(it)
        }
    }


    /**
     * 自定义防抖点击监听器
     */
   class DebouncedClickListener(private val interval: Long, private val fragment: FavoriteFragment) : View.OnClickListener {
        /**
         * A click is accepted when no earlier click is recorded or at least interval ms have
         * passed. lastTime comes from app.base.ext, so the timestamp is shared with anything else
         * that uses it. With interval 500, clicks at 1000 and 1300 ms give a duration of 300, so
         * the second is ignored, while a click at 1600 ms passes.
         */
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            val duration = currentTime - lastTime
            if (lastTime == 0L || duration >= interval) {
                lastTime = currentTime
                val values = mutableListOf<String>()
                // Only GoodsCourse entries marked isSelected contribute their courseNo, and other
                // item types are skipped.
                fragment.items.forEach { any->
                    if (any is GoodsCourse) {
                        if (any.isSelected){
                            values.add(any.courseNo)
                        }
                    }
                }
                // An empty selection sends no request and shows no dialog, but the click has still
                // reset the debounce timestamp.
                if (values.isNotEmpty()) {
                    fragment.showLoadingDialog()
                    fragment.viewModel.deleteHistoryCourse(1,values)
                }
            }
        }
    }

    /**
     * 监听删除结果回调
     */
    private fun handleDeleteState(resultState: ResultState<List<String>>) {
        // The dialog is dismissed first, so it closes on success and on error alike.
        hideLoadingDialog()
        resultState.parseState(onSuccess = { nos ->
            if (!nos.isNullOrEmpty()) {
                // Items are matched by courseNo against the numbers the result returns, not the
                // ones sent; a null or empty list leaves the items and selection mode unchanged.
                items.removeAll { any ->
                    any is GoodsCourse && nos.contains(any.courseNo)
                }
                // Clearing selectable and notifying the whole adapter redraws every remaining row
                // with the binder out of selection mode.
                courseBinder.selectable = false
                adapter.notifyDataSetChanged()
                val deleteTextView = requireView().findViewById<TextView>(R.id.tv_delete)
                deleteTextView.hide()
                // If the delete removed the last item, the empty state is shown in place of the
                // list.
                if (items.isEmpty()) {
                    showEmpty()
                }
            }
        }, onError = {
            showToast(it.msg ?: "请求失败，请重试")
        })

    }

    /**
     * 监听课程的集合回调
     */
    private fun handleListState(resultState: ResultState<List<GoodsCourse>>) {
        // The page passed here is the one the latest request used.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
            .paging(this, adapter, items, page, resultState)

    }


    /**
     * 监听删除按钮事件回调
     */
    private fun handleSelectionChange(event: Pair<Int, Int>) {
        val selectionMode = event.first
        // Only the first value 1 toggles selection, and only while the list has items; the second
        // value in the pair is not read. The delete button's visibility always follows the new mode.
        if (selectionMode == 1 && items.isNotEmpty()) {
            // Each qualifying event flips the mode, so a second event with first value 1 returns
            // the list to normal browsing.
            courseBinder.selectable = !courseBinder.selectable
            adapter.notifyDataSetChanged()
            val deleteTextView = requireView().findViewById<TextView>(R.id.tv_delete)
            deleteTextView.setVisibleOrGone(courseBinder.selectable)
        }
    }

}
