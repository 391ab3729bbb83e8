/*
 * Binds the coupon row. Before a coupon is applied it shows how many coupons are available. Once
 * PayDialog.applyCoupon sets discount, it shows the saving and, when set, the cap. Every bind
 * attaches a new debounced CouponClickListener that calls onItemClick.
 */
package sx.pay.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.getContextColor
import app.base.ext.getViewColor
import app.base.ext.hide
import app.base.ext.setRoundBackground
import app.base.ext.show
import app.base.ext.viewDpToPx
import sx.pay.R

class CouponItemViewBinder(
    internal val onItemClick: () -> Unit
) : ItemViewBinder<CouponItemViewBinder.Data, CouponItemViewBinder.Holder>() {


    /**
     * size is the number of available coupons; discount and max stay null until PayDialog changes
     * them in place.
     */
    data class Data(
        val size: Int,
        var discount: Float? = null,
        var max: Float? = null
    )

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: Data) {

        /**
         * A null discount means no coupon is applied, so the row shows the count in gray and hides
         * the cap.
         */
        if (item.discount == null) {
            holder.descriptionView.text = "可使用优惠券："
            holder.descriptionView.setTextColor(Color.GRAY)
            holder.countView.show()
            holder.countView.text = item.size.toString()
            holder.maxView.hide()
        } else {
            holder.countView.hide()
            holder.descriptionView.text = "减${item.discount}元"
            holder.descriptionView.setTextColor(holder.descriptionView.context.getContextColor(R.color.color_ff9500))
            holder.maxView.run {
                // The cap view is hidden when max is null, so a reused holder never keeps cap text
                // from an earlier bind.
                if (item.max == null) {
                    hide()
                } else {
                    show()
                    text = "最高抵扣${item.max}元"
                    setRoundBackground(getViewColor(R.color.color_ffd8d6), viewDpToPx(2))
                }
            }
        }
        /**
         * Uses a 500 ms window; the timestamp is shared with the pay button, so a pay tap less
         * than 500 ms earlier also blocks this tap.
         */
        holder.itemView.setOnClickListener(CouponClickListener(500L, this))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_dialog_coupon_layout, parent, false))
    }

    inner class Holder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val countView = itemView.findViewById<TextView>(R.id.tv_count)
        val descriptionView = itemView.findViewById<TextView>(R.id.tv_description)
        val maxView = itemView.findViewById<TextView>(R.id.tv_max)
    }
}
