/*
 * Builds a snap-up event screen whose list holds the whole date list as item 0, a 15-unit divider
 * as item 1, and the courses of one date from index 2 on. Init registers the three item binders,
 * sets up the RecyclerView and pull-to-refresh, starts observing the view model and then requests
 * events. Each result rebuilds the list around the first date, and tapping another date swaps only
 * the course items behind the two header rows.
 */
package sx.home.ui.snapUp

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator
import app.wechat.StatusBarHelper
import app.base.ext.dpToPx
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefresh
import sx.common.adapter.DecorationItemViewBinder
import sx.common.base.BaseListActivity
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.initToolbar
import sx.home.R
import sx.common.bean.goods.SnapUpEvent
import sx.home.adapter.CourseItemViewBinder
import sx.home.adapter.snapUp.SnapUpDatesItemViewBinder
import sx.home.vm.SnapUpViewModel
import sx.net.bean.parseState

//抢购活动
@Route(path = "/home/snap_up")
class SnapUpActivity : BaseListActivity<SnapUpViewModel>() {
    override fun initWindow() {
        //沉浸式状态栏
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setLightMode(this)
    }

    override fun getLayoutId(): Int = R.layout.home_activity_snap_up_layout

    override fun getLoadingTargetView(): View = findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)

    /**
     * Shows the loading view and asks again; the observer below replaces the loading view with
     * content, empty or error.
     */
    override fun retryLoad() {
        showLoading()
        viewModel.requestSnapUpEvents()
    }

    override fun init() {
        super.init()

        //初始化顶部栏
        initToolbar(
            "抢购活动",
            titleColor = Color.WHITE,
            navIconRes = R.mipmap.icon_white_back
        ) {
            onBackPressed()
        }
        //注册日期，当前抢购活动
        @Suppress("UNCHECKED_CAST")
        adapter.register(
            List::class.java as Class<List<SnapUpEvent>>,
            SnapUpDatesItemViewBinder {
                // Works only because the date row and the divider always sit at positions 0 and 1.
                // For example, with 5 items (2 headers and 3 courses) and a new list of 4, it
                // removes range (2, 3) and inserts range (2, 4).
                val oldSize = items.size
                //移除老数据
                items.removeAll { item -> item is GoodsCourse }

                adapter.notifyItemRangeRemoved(2, oldSize - items.size)
                //添加最新数据
                items.addAll(it)

                adapter.notifyItemRangeInserted(2, it.size)
            }
        )
        //注册分割
        adapter.register(DecorationItemViewBinder.DecorationData::class.java, DecorationItemViewBinder())
        adapter.register(GoodsCourse::class.java, CourseItemViewBinder(showActivityTime = true))
        findViewById<RecyclerView>(R.id.recycler_view).setupRecyclerView(
            adapter,
            itemAnimator = SlideInLeftAnimator()
        ) { position, outRect ->
            val space = dpToPx(15)
            // Position 0, the date row, gets no offset. The divider gets only a bottom gap, and
            // each course gets 15dp on the left, right and bottom.
            when {
                //分割
                position == 1 -> outRect.bottom = space
                //课程item
                position > 1 -> {
                    outRect.left = space
                    outRect.right = space
                    outRect.bottom = space
                }
            }
        }

        // A pull gesture re-requests the events, and the observer ends the refresh animation.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setupRefresh {
            viewModel.requestSnapUpEvents()
        }
        //监听数据变化
        observeState()
        //加载中
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()
        //请求数据
        viewModel.requestSnapUpEvents()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeState() {
        // Every result clears the list first, so on an error or an empty or null result nothing
        // stays on screen under the status view.
        viewModel.snapUpEventData.observe(this) {
            findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishRefresh()
            items.clear()

            it.parseState({ dateDatas ->
                if (dateDatas.isNullOrEmpty()) {
                    showEmpty()
                } else {
                    showContent()
                    //添加日期
                    items.add(dateDatas)
                    //添加分割
                    items.add(
                        DecorationItemViewBinder.DecorationData(
                            15,
                            color = R.color.colorPrimary
                        )
                    )
                    //添加默认日期列表数据
                    dateDatas[0].isSelected = true
                    // The first date is marked selected, and its courses fill the list from index
                    // 2 down.
                    items.addAll(dateDatas[0].courseList)
                }
            }, {
                //网络错误
                showError()
            })

            // The whole list is redrawn, because it is rebuilt from scratch each time.
            adapter.notifyDataSetChanged()
        }
    }
}
