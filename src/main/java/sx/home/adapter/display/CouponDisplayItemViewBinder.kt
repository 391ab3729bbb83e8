/*
 * Binds one coupon card. It shows the discount text and a type label, and it colours a state label
 * by whether the coupon is still pending. Taps on that label are debounced through the imported
 * lastTime with a 500 ms window, and only pending coupons reach onReceive.
 */
package sx.home.adapter.display

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.getViewColor
import app.base.ext.lastTime
import sx.common.CouponState
import sx.common.bean.goods.CouponBean
import sx.common.ext.couponDiscountText
import sx.common.ext.couponStateLabel
import sx.home.R

class CouponDisplayItemViewBinder (private val onReceive: (CouponBean) -> Unit):ItemViewBinder<CouponBean,CouponDisplayItemViewBinder.Holder>(){


    override fun onBindViewHolder(holder: Holder, item: CouponBean) {
        holder.valueView.text = item.couponName
        holder.valueView.text = item.couponDiscountText()
        // A couponType of 1 gets the spend-threshold reduction label. Any other value, including
        // unknown ones, falls back to the discount-coupon label.
        holder.descriptionView.text = if(item.couponType == 1)"满减优惠券" else "折扣券"
        holder.receiveView.text = item.couponStateLabel()
        // Pending coupons use the primary colour, which marks them as receivable. Every other
        // state is grey.
        if (item.couponState == CouponState.PENDING){
            holder.receiveView.setTextColor(holder.receiveView.getViewColor(R.color.colorPrimary))
        }else{
            holder.receiveView.setTextColor(holder.receiveView.getViewColor(R.color.gray))
        }
        holder.receiveView.setOnClickListener {
            // 防止重复点击：距上次点击不足 500ms 时忽略
            val currentTimeMillis = System.currentTimeMillis()
            if (lastTime == 0L || currentTimeMillis - lastTime >= 500L){
                // The timestamp is updated before the state check. So a tap on a coupon that is
                // not pending still blocks other taps for the next 500 ms, even though onReceive
                // is not called.
                lastTime = currentTimeMillis
                if (item.couponState == CouponState.PENDING) {
                    onReceive(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val inflate = inflater.inflate(R.layout.home_item_display_coupon_layout,parent,false)
        return Holder(inflate)
    }


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val valueView: TextView = itemView.findViewById(R.id.tv_value)
        val descriptionView: TextView = itemView.findViewById(R.id.tv_description)
        val receiveView: TextView = itemView.findViewById(R.id.tv_receive)
    }

}
