/*
 * Binds the main coupon list row: the discount, requirement, title, validity and scope text come
 * from CouponBean helpers, and the coupon state picks the colours and the receive button's label.
 * Each bind wires two click targets. The receive button goes to onReceive through
 * CouponReceiveListener, and the whole row goes to itemClick through CouponItemClickListener,
 * which skips EXPIRED coupons. Both listeners share the same lastTime throttle, so a row click
 * within 500 ms of a receive click is ignored.
 */
package sx.home.adapter.coupon

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.getViewColor
import app.base.ext.setRoundBackground
import sx.common.CouponState
import sx.common.bean.goods.CouponBean
import sx.common.ext.applicableScopeText
import sx.common.ext.couponDiscountText
import sx.common.ext.couponUsableText
import sx.common.ext.effectiveText
import sx.home.R

/**
 * itemClick defaults to null and comes first, so passing only a trailing lambda fills onReceive
 * and leaves row clicks unhandled.
 */
class CouponItemViewBinder(
    internal val itemClick: ((CouponBean) -> Unit)? = null,
    internal val onReceive: (CouponBean) -> Unit
) : ItemViewBinder<CouponBean, CouponItemViewBinder.Holder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: CouponBean) {
        holder.run {
            discount.text = item.couponDiscountText()
            requirement.text = item.couponUsableText()
            // Every branch sets the same six properties: the left background, the button text,
            // background and text colour, and the title and range colours. That way a recycled
            // holder never keeps the look of a previous state, and any new branch must set all six
            // too.
            when (item.couponState) {
                CouponState.RECEIVED -> {
                    leftContainer.setRoundBackground(Color.RED, 2)
                    receive.text = "去使用"
                    receive.setRoundBackground(Color.WHITE, 100)
                    receive.setTextColor(Color.BLACK)
                    title.setTextColor(Color.BLACK)
                    range.setTextColor(Color.BLUE)
                }
                CouponState.USED -> {
                    leftContainer.setRoundBackground(Color.GRAY, 2)
                    receive.text = "已使用"
                    receive.setRoundBackground(receive.getViewColor(R.color.light_gray), 100)
                    receive.setTextColor(Color.GRAY)
                    title.setTextColor(Color.GRAY)
                    range.setTextColor(Color.GRAY)
                }
                CouponState.EXPIRED -> {
                    leftContainer.setRoundBackground(Color.GRAY, 2)
                    receive.text = "已过期"
                    receive.setRoundBackground(receive.getViewColor(R.color.light_gray), 100)
                    receive.setTextColor(Color.GRAY)
                    title.setTextColor(Color.GRAY)
                    range.setTextColor(Color.GRAY)
                }
                CouponState.PENDING -> {
                    leftContainer.setRoundBackground(Color.RED, 2)
                    receive.text = "点击领取"
                    receive.setRoundBackground(Color.YELLOW, 100)
                    receive.setTextColor(Color.BLACK)
                    title.setTextColor(Color.BLACK)
                    range.setTextColor(Color.BLUE)
                }
            }
            title.text = item.couponName
            date.text = "有效期：${item.effectiveText()}"
            range.text = item.applicableScopeText()

            // Unlike the row listener, CouponReceiveListener has no state check, so tapping the
            // button on USED and EXPIRED coupons still reaches onReceive.
            receive.setOnClickListener(CouponReceiveListener(500, this@CouponItemViewBinder, item))
            itemView.setOnClickListener(CouponItemClickListener(500, item, this@CouponItemViewBinder))
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.home_item_coupon_layout, parent, false)
        return Holder(view)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val leftContainer: View = itemView.findViewById(R.id.left_container)
        val discount: TextView = itemView.findViewById(R.id.tv_discount)
        val requirement: TextView = itemView.findViewById(R.id.tv_requirement)
        val receive: TextView = itemView.findViewById(R.id.tv_receive)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val date: TextView = itemView.findViewById(R.id.tv_date)
        val range: TextView = itemView.findViewById(R.id.tv_range)
    }

}
