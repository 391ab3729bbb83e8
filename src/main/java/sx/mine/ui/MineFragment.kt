package sx.mine.ui

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.mine_fragment_layout.*
import sx.base.BaseViewModel
import app.base.ext.setupRecyclerView
import sx.common.AppGlobal
import sx.common.base.BaseListFragment
import sx.common.ext.observeLoginChanges
import sx.common.util.AppCache
import sx.mine.R
import sx.mine.adapter.MineItemBinder
import sx.mine.adapter.UserInfoItemViewBinder

/**
 * The "我的" tab: the profile header, bound from AppCache, then the menu entries.
 */
@Route(path = "/mine/mine")
class MineFragment : BaseListFragment<BaseViewModel>() {

    override fun getLayoutId(): Int = R.layout.mine_fragment_layout

    override fun init(view: View) {
        super.init(view)
        adapter.register(MineItemBinder.Data::class.java, MineItemBinder())
        // The header's item is only a number; every other item matches its own binder first.
        adapter.register(Any::class.java, UserInfoItemViewBinder())
        items.add(0)
        items.add(MineItemBinder.Data("我的优惠券", R.mipmap.icon_mine_coupon))
        items.add(MineItemBinder.Data("我的下载", R.mipmap.icon_mine_download))
        items.add(MineItemBinder.Data("我的订单", R.mipmap.icon_mine_order))
        items.add(MineItemBinder.Data("浏览记录", R.mipmap.icon_mine_history))
        items.add(MineItemBinder.Data("我的设置", R.mipmap.icon_mine_setting))
        recycler_view.setupRecyclerView(adapter)
    }

    override fun onViewReady(view: View) {
        observeLoginChanges { adapter.notifyItemChanged(0) }
        AppGlobal.viewModel?.pushMessageEvent?.observe(viewLifecycleOwner) {
            AppCache.haveUnreadMessages = true
            adapter.notifyItemChanged(0)
        }
    }

    override fun onResume() {
        super.onResume()
        // The header reads AppCache when bound, so edits made on other screens show on return.
        adapter.notifyItemChanged(0)
    }
}
