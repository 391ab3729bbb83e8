/*
 * Shows one coupon at the top and, below it, a two-column grid of courses that can be bought with
 * it. The coupon comes in through ARouter injection, which must run before super.init and before
 * the field is read. If it is missing, init returns after the toolbar and nothing is loaded.
 * Receiving goes login check, then handleCouponClick, then viewModel.receiveCoupon; the result
 * marks the matching coupon received and sets RESULT_OK. Courses are requested from
 * CourseViewModel by couponNo, and each result rebuilds the grid as a title row followed by the
 * courses.
 */
package sx.home.ui.coupon

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.home_activity_coupon_detail_layout.*
import app.base.ext.dpToPx
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefresh
import sx.common.adapter.TitleItemViewBinder
import sx.common.base.BaseListActivity
import sx.common.bean.goods.CouponBean
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.requestBody.GoodsCoursesBody
import sx.common.ext.handleCouponClick
import sx.common.ext.initToolbar
import sx.common.ext.markReceived
import sx.common.ext.navigate
import sx.common.ext.requireLogin
import sx.home.R
import sx.home.adapter.CourseItemViewBinderForGrid
import sx.home.adapter.coupon.CouponItemViewBinder
import sx.home.vm.CouponViewModel
import sx.home.vm.CourseViewModel
import sx.net.bean.ResultState
import sx.net.bean.parseState
import com.alibaba.android.arouter.launcher.ARouter

@Route(path = "/home/coupon_detail")
class CouponDetailActivity : BaseListActivity<CouponViewModel>() {

    @JvmField
    @Autowired(name = "coupon")
    var coupon: CouponBean? = null

    /**
     * Assigned only when a coupon is present, so course requests do nothing when it is not.
     */
    private var courseViewModel: CourseViewModel? = null

    /**
     * Separate from the base class's adapter; it drives only the top list holding the coupon card.
     */
    private val adapter2 = MultiTypeAdapter()

    override fun getLayoutId(): Int = R.layout.home_activity_coupon_detail_layout

    override fun init() {
        // 🔹 1. 初始化路由参数（ARouter 依赖注入）
        ARouter.getInstance().inject(this)

        // 🔹 2. 父类初始化
        super.init()

        // 🔹 3. 初始化工具栏标题与返回事件
        initToolbar(
            title = "优惠券详情",
            onNavigationClick = { onBackPressed() }
        )

        // 🔹 4. 确保优惠券存在，否则直接返回
        val coupon = this.coupon ?: return

        // 🔹 5. 初始化课程 ViewModel
        courseViewModel = provider().get(CourseViewModel::class.java)

        // 顶部区域适配器
        adapter2.register(CouponBean::class.java, CouponItemViewBinder(onReceive = {
            requireLogin {
                // Login comes first, then handleCouponClick decides whether the receive request
                // runs.
                it.handleCouponClick { viewModel.receiveCoupon(it.couponNo) }
            }
        }))
        // Exactly one coupon; handleCouponResult searches this list by couponNo to update it.
        adapter2.items = listOf(coupon)

        // 初始化顶部 RecyclerView (传递 CouponBean)
        top_recycler_view.setupRecyclerView(adapter2, itemDecoration = { _, outRect ->
            val padding = dpToPx(15)
            outRect.top = padding
            outRect.bottom = padding
            outRect.left = padding
            outRect.right = padding
        })

        // 🔹 6. 设置 RecyclerView 与适配器
        adapter.register(TitleItemViewBinder.ItemData::class.java, TitleItemViewBinder(itemClickListener = { itemData ->
            navigate("/home/courses") { withParcelable("params", GoodsCoursesBody(couponNo = coupon.couponNo)) }
        }))
        // The grid's items always hold a title row at index 0 followed by GoodsCourse entries, as
        // handleCourseResult builds them.
        adapter.register(GoodsCourse::class.java, CourseItemViewBinderForGrid())

        val gridLayoutManager = GridLayoutManager(this, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Courses take one of the two spans and so sit side by side, while the title
                    // row takes both and fills the width.
                    return if (items[position] is GoodsCourse) 1 else 2
                }
            }
        }

        // Position 0 is the title row, padded 15dp on both sides; courses start at position 1, so
        // index = position - 1. For example, position 1 gives index 0, a left column with 15dp
        // left and 7dp right, and position 2 gives index 1, a right column with 7dp and 15dp.
        recycler_view.setupRecyclerView(adapter, layoutManager = gridLayoutManager, itemDecoration = { position, outRect ->
            outRect.bottom = dpToPx(15)
            if (position == 0) {
                outRect.left = dpToPx(15)
                outRect.right = outRect.left
                return@setupRecyclerView
            }
            val index = position - 1
            if (index % 2 == 0) {
                outRect.left = dpToPx(15)
                outRect.right = dpToPx(7)
            } else {
                outRect.left = dpToPx(7)
                outRect.right = dpToPx(15)
            }
        })


        // 🔹 7. 初始化下拉刷新监听
        smart_refresh_layout.setupRefresh {
            requestCouponCourses()
        }

        // 🔹 8. 监听 ViewModel 数据变化
        observeViewModels()

        // Observers are registered just above, so the responses to these requests reach
        // handleCourseResult.
        smart_refresh_layout.autoRefresh()

        // 🔹 9. 初次请求课程数据
        requestCouponCourses()
    }

    /**
     * ✅ 请求优惠券相关课程列表
     */
    private fun requestCouponCourses() {
        // Builds a course query filtered by this coupon's number.
        coupon?.let { courseViewModel?.requestCourses(GoodsCoursesBody(couponNo = it.couponNo)) }
    }

    override fun getLoadingTargetView(): View = smart_refresh_layout

    /**
     * Does nothing without a coupon, matching init's early return; otherwise it shows loading and
     * reissues the same course request.
     */
    override fun retryLoad() {
        if (coupon == null) return
        showLoading()
        requestCouponCourses()
    }

    /**
     * ✅ 监听 ViewModel 结果变化
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun observeViewModels() {
        viewModel.receiveCouponData.observe(this) { resultState ->
            handleCouponResult(resultState)
        }

        // ✅ 观察课程数据变化，自动刷新 UI
        courseViewModel?.coursesData?.observe(this) { handleCourseResult(it) }
    }

    /**
     * On success the payload is a coupon number, and only items with that number are updated.
     */
    private fun handleCouponResult(resultState: ResultState<String>) {
        // ✅ 基于 ResultState 解析结果
        resultState.parseState(onSuccess = {
            // 领取成功后标记为已领取
            adapter2.items.forEachIndexed { index, item ->
                if (item is CouponBean && item.couponNo == it) {
                    item.markReceived()
                    adapter2.notifyItemChanged(index)
                    // Lets the launching screen know a coupon changed state.
                    setResult(Activity.RESULT_OK)
                }
            }
        }, onError = {
            showToast(it.msg ?: "请求失败，请重试")
        })
    }

    /**
     * ✅ 处理课程列表数据变化
     */
    private fun handleCourseResult(data: ResultState<List<GoodsCourse>>) {
        // Ends the pull-to-refresh spinner whatever the outcome.
        smart_refresh_layout.finishRefresh()
        // Cleared before parsing so an empty or failed response does not leave the previous
        // courses on screen.
        items.clear()
        data.parseState(onSuccess = {
            if (!it.isNullOrEmpty()) {
                // The header goes at index 0, which the span lookup and item decoration both rely
                // on.
                items.add(0, TitleItemViewBinder.ItemData(title = "推荐使用", rightText = "更多"))
                items.addAll(it)
                adapter.notifyDataSetChanged()
            } else {
                showEmpty()
            }
        }, onError = {
            showError()
        })
        // Also redraws the empty and error cases, where the list was only cleared.
        adapter.notifyDataSetChanged()
    }
}
