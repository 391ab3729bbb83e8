/*
 * Lists the user's orders. It shows loading and requests them at start, and pull-to-refresh
 * requests them again. Each result goes to the shared paging helper together with the adapter and
 * items.
 */
package sx.mine.ui

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.mine_activity_orders_layout.*
import app.base.ext.setupRecyclerView
import app.base.ext.paging
import app.base.ext.setupRefresh
import sx.common.base.BaseListActivity
import sx.common.bean.order.OrderInfo
import sx.common.ext.initToolbar
import sx.mine.R
import sx.mine.adapter.OrderInfoItemViewBinder
import sx.mine.vm.OrderViewModel

@Route(path = "/mine/orders")
class OrdersActivity : BaseListActivity<OrderViewModel>() {

    override fun getLayoutId(): Int = R.layout.mine_activity_orders_layout

    override fun getLoadingTargetView(): View = smart_refresh_layout

    /**
     * Also serves as the retry after an error; the loading view covers the refresh layout.
     */
    override fun retryLoad() {
        showLoading()
        viewModel.orders()
    }

    override fun init() {
        super.init()
        initToolbar(title = "我的订单") { onBackPressed() }
        adapter.register(OrderInfo::class.java, OrderInfoItemViewBinder())
        recycler_view.setupRecyclerView(adapter)
        smart_refresh_layout.setupRefresh { viewModel.orders() }
        viewModel.ordersData.observe(this) {
            // Ends the pull-to-refresh spinner before paging handles the result, whether it came
            // from a refresh or from the first load.
            smart_refresh_layout.finishRefresh()
            smart_refresh_layout.paging(this, adapter, items, 1, it)
        }
        retryLoad()
    }
}
