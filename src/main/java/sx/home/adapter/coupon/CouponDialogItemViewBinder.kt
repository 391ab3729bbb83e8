/*
 * Fills a coupon row in a dialog list from the CouponBean text helpers and labels the action
 * button by coupon state. It also attaches a CouponDialogClickListener with a 500 ms throttle that
 * forwards clicks to onItemClick.
 */
package sx.home.adapter.coupon

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.common.CouponState
import sx.common.bean.goods.CouponBean
import sx.common.ext.couponDiscountText
import sx.common.ext.couponUsableText
import sx.common.ext.effectiveText
import sx.home.R

class CouponDialogItemViewBinder(internal val onItemClick: (CouponBean) -> Unit) : ItemViewBinder<CouponBean, CouponDialogItemViewBinder.Holder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: CouponBean) {
        holder.run {
            discount.text = item.couponDiscountText()
            requirement.text = item.couponUsableText()
            title.text = item.couponName
            date.text = "有效期：${item.effectiveText()}"
            // A when expression without else must be exhaustive, so adding a CouponState value
            // fails to compile until it gets a branch here. USED and EXPIRED show a placeholder
            // label, and the listener drops their clicks.
            use.text = when (item.couponState) {
                CouponState.RECEIVED -> "立即使用"
                CouponState.USED -> "error"
                CouponState.EXPIRED -> "error"
                CouponState.PENDING -> "领取并使用"
            }
            // A new listener is attached on each bind so it always holds the coupon this recycled
            // holder now shows.
            use.setOnClickListener(CouponDialogClickListener(500, item, this@CouponDialogItemViewBinder))
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.home_item_dialog_coupon_info_layout, parent, false)
        return Holder(view)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val discount: TextView = itemView.findViewById(R.id.tv_discount)
        val requirement: TextView = itemView.findViewById(R.id.tv_requirement)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val date: TextView = itemView.findViewById(R.id.tv_date)
        val use: TextView = itemView.findViewById(R.id.tv_use)
    }

}
