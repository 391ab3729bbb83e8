/*
 * Shows a refreshable list of coupons for the couponState passed in through the route arguments.
 * init registers the item binder and sets up pull-to-refresh and row spacing, while onReady,
 * onResume, onRetry and refresh all call requestCouponsByType. The two observers in onViewReady
 * share the items list with the adapter: one rebuilds it from couponsData, the other updates the
 * rows of a received coupon.
 */
package sx.home.ui.coupon

import android.annotation.SuppressLint
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.home_fragment_coupon_layout.*
import com.alibaba.android.arouter.launcher.ARouter
import app.base.ext.fragmentDpToPx
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefresh
import sx.common.CouponState
import sx.common.base.BaseListFragment
import sx.common.bean.goods.CouponBean
import sx.common.ext.handleCouponClick
import sx.common.ext.markReceived
import sx.common.ext.navigate
import sx.common.ext.requireLogin
import sx.home.R
import sx.home.adapter.coupon.CouponItemViewBinder
import sx.home.vm.CouponViewModel
import sx.net.bean.parseState

@Route(path = "/home/fragment_coupon")
class CouponFragment : BaseListFragment<CouponViewModel>() {
    
    @Autowired(name = "coupon_state")
    @JvmField
    var couponState: CouponState = CouponState.RECEIVED
    
    override fun onRetry() {
        showLoading()
        // Loading is shown first, and the couponsData observer later replaces it with content,
        // empty or error.
        viewModel.requestCouponsByType(couponState)
    }
    
    override fun init(view: View) {
        super.init(view)
        // Injection must run before any requestCouponsByType call, or couponState would still hold
        // the default RECEIVED.
        ARouter.getInstance().inject(this)
        adapter.register(
            CouponBean::class.java,
            CouponItemViewBinder(
                itemClick = { item ->
                    navigate("/home/coupon_detail") {
                        withParcelable("coupon", item)
                    }
                },
                onReceive = { bean ->
                    requireLogin {
                        // Receives only after login and only when handleCouponClick allows it for
                        // this bean.
                        bean.handleCouponClick { viewModel.receiveCoupon(it.couponNo) }
                    }
                }
            )
        )
        smart_refresh_layout.setupRefresh(
            onRefresh = { viewModel.requestCouponsByType(couponState) }
        )
        recycler_view.setupRecyclerView(
            adapter = adapter,
            itemDecoration = { position, outRect ->
                val spacing = fragmentDpToPx(15)
                outRect.bottom = spacing
                outRect.left = spacing
                outRect.right = spacing
                if (position == 0) outRect.top = spacing
            }
        )
    }
    
    override fun onResume() {
        super.onResume()
        // A request is made on resume only while isReady() returns false.
        if (!isReady()) viewModel.requestCouponsByType(couponState)
    }
    
    override fun getLayoutId(): Int = R.layout.home_fragment_coupon_layout
    
    override fun onReady() {
        smart_refresh_layout.autoRefresh()
        viewModel.requestCouponsByType(couponState)
    }
    
    override fun getLoadingTarget(): View? = smart_refresh_layout
    
    @SuppressLint("NotifyDataSetChanged")
    override fun onViewReady(view: View) {
        viewModel.couponsData.observe(viewLifecycleOwner) {
            // Refresh is finished before parsing, so the spinner stops on success and on failure
            // alike.
            smart_refresh_layout.finishRefresh()
            // Clearing first means an empty or failed response leaves no stale rows behind.
            items.clear()
            // A null or empty list shows the empty view. A non-empty list shows content and adds
            // its rows. A failure shows the error view.
            it.parseState({ list ->
                list.takeUnless { it.isNullOrEmpty() }?.also { showContent(); items.addAll(it) } ?: showEmpty()
            }, { showError() })
            // The whole list may have been replaced, so the entire adapter is refreshed.
            adapter.notifyDataSetChanged()
        }
        viewModel.receiveCouponData.observe(viewLifecycleOwner) {
            // On failure, a toast shows the response message, or the fixed fallback text when the
            // message is null.
            it.parseState({ couponNo ->
                // Mark the received coupon and refresh only its row
                items.forEachIndexed { index, item ->
                    if (item is CouponBean && item.couponNo == couponNo) {
                        // Every item with a matching couponNo is updated, including any
                        // duplicates.
                        item.markReceived()
                        adapter.notifyItemChanged(index)
                    }
                }
            }, { showToast(it.msg ?: "\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5") })
        }
    }
}
