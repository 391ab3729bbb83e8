/*
 * Shows several coupons as one horizontally scrolling row inside an outer MultiType list. The row
 * is a plain RecyclerView built in code. On every bind, the shared inner adapter gets the new
 * list, and the RecyclerView is set up again with a horizontal LinearLayoutManager and a spacing
 * decoration.
 */
package sx.home.adapter.display

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import app.base.ext.setupRecyclerView
import app.base.ext.viewDpToPx
import sx.common.bean.goods.CouponBean

/**
 *  横向优惠券多个显示
 */
class CouponsItemViewBinder (private val onReceive: (CouponBean) -> Unit): ItemViewDelegate<CouponsItemViewBinder.CouponsData, CouponsItemViewBinder.Holder>(){

    data class CouponsData(val data:List<CouponBean>)

    override fun onBindViewHolder(holder: Holder, item: CouponsData) {
        val recyclerView = holder.recyclerView
        couponAdapter.items = item.data
        recyclerView.setupRecyclerView(
            adapter = couponAdapter,
            layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false), //线性管理
            itemDecoration = { position, outRect ->
                if (position != 0) {
                    outRect.left = recyclerView.viewDpToPx(15)
                }
            }
        )
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): Holder {
        return Holder(RecyclerView(context))
    }



    inner class Holder(val recyclerView: RecyclerView):RecyclerView.ViewHolder(recyclerView)
    //内部多个优惠券显示列表
    private val couponAdapter by lazy {
        val adapter = MultiTypeAdapter()
        adapter.register(CouponBean::class.java, CouponDisplayItemViewBinder(onReceive))
        adapter
    }
}
