/*
 * Shows a refreshable list of coupons for an optional course number and lets the user claim them.
 * init sets up the toolbar, the adapter and the refresh layout, then starts a load. The view model
 * posts list results and claim results to LiveData, and two handlers apply them to the shared
 * items list. When the detail screen returns RESULT_OK, the list reloads.
 */
package sx.home.ui.coupon

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.home_activity_coupon_receive_layout.*
import app.base.ext.dpToPx
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefresh
import sx.common.Agreement
import sx.common.base.BaseListActivity
import sx.common.bean.goods.CouponBean
import sx.common.ext.buildIntent
import sx.common.ext.handleCouponClick
import sx.common.ext.initToolbar
import sx.common.ext.markReceived
import sx.common.ext.navigate
import sx.common.ext.requireLogin
import sx.home.R
import sx.home.adapter.coupon.CouponItemViewBinder
import sx.home.vm.CouponViewModel
import sx.net.bean.ResultState
import sx.net.bean.parseState

@Route(path = "/home/coupon_receive")
class CouponReceiveActivity: BaseListActivity<CouponViewModel>() {
    /**
     * Filled by ARouter.inject in init from the "course_no" extra. It stays null when the caller
     * omits it, and null is passed as-is to requestCoupons.
     */
    @Autowired(name = "course_no")
    @JvmField
    var courseNo: String? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun init() {
        super.init()
        // Must run before loadCoupons below, or the first request would read courseNo before it is
        // injected.
        ARouter.getInstance().inject(this)
        // 注册活动结果契约
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            handleActivityResult(result)
        }
        // 初始化标题
        initToolbar("福利直通车",
            rightIconRes = R.mipmap.icon_question_mark,
            onRightClick = { navigate("/login/agreement") { withSerializable("agreement", Agreement.COUPON) } },
            onNavigationClick = { onBackPressed() }
        )

        // 初始化列表
        adapter.register(CouponBean::class.java, CouponItemViewBinder(
            itemClick = { item ->
                resultLauncher?.launch(
                    buildIntent("/home/coupon_detail") {
                        // Detail is opened through resultLauncher so that handleActivityResult can
                        // reload the list afterwards.
                        withParcelable("coupon", item)
                    }
                )
            },
            onReceive = { couponBean ->
                requireLogin {
                    // The claim request runs only if both requireLogin and handleCouponClick
                    // invoke their blocks. It is keyed by couponNo, which handleReceiveState later
                    // matches against.
                    couponBean.handleCouponClick {
                        viewModel.receiveCoupon(it.couponNo)
                    }
                }
            }
        ))
        // 初始化SmartRefreshLayout
        smart_refresh_layout.setupRefresh { loadCoupons() }

        // 初始化RecyclerView
        recycler_view.setupRecyclerView(adapter, itemDecoration = { itemPosition, outRect ->
            val offset = dpToPx(15)
            outRect.bottom = offset
            outRect.left = offset
            outRect.right = offset
            if (itemPosition == 0) outRect.top = offset
        })
        smart_refresh_layout.autoRefresh()
        // 加载领券数据
        loadCoupons()
        // 监听ViewModel数据变化
        observeViewModel()
    }

    override fun getLayoutId() = R.layout.home_activity_coupon_receive_layout

    override fun getLoadingTargetView(): View = smart_refresh_layout

    override fun retryLoad() {
        // Shows the loading state over smart_refresh_layout until handleListState switches to
        // content, empty or error.
        showLoading()
        loadCoupons()
    }

    private fun handleActivityResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            loadCoupons()
        }
    }

    private fun loadCoupons() {
        viewModel.requestCoupons(courseNo)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeViewModel() {
        viewModel.couponsData.observe(this) { state ->
            handleListState(state)
        }

        viewModel.receiveCouponData.observe(this) { state ->
            handleReceiveState(state)
        }
    }

    private fun handleListState(state: ResultState<List<CouponBean>>) {
        smart_refresh_layout.finishRefresh()
        // Items are cleared before parsing, so an error or an empty result leaves no stale rows.
        // The full notify below then redraws the list.
        items.clear()
        state.parseState({
            // A null list and an empty list both show the empty state. A list of 3 coupons shows 3
            // rows.
            if (it.isNullOrEmpty()) {
                showEmpty()
            } else {
                showContent()
                items.addAll(it)
            }
        }, {
            showError() // 展示失败状态
        })
        adapter.notifyDataSetChanged()
    }

    private fun handleReceiveState(state: ResultState<String>) {
        // The success value is the claimed coupon number. Every row whose couponNo equals it is
        // marked received and redrawn on its own. If no row matches, nothing changes.
        state.parseState({ couponId ->
            // 更新对应优惠券的状态
            items.forEachIndexed { index, item ->
                if (item is CouponBean && item.couponNo == couponId) {
                    item.markReceived()
                    adapter.notifyItemChanged(index)
                }
            }
        }, {
            // Falls back to a fixed message when the error has no msg.
            showToast(it.msg ?: "请求失败，请重试")
        })
    }
}
