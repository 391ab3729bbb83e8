/*
 * Binds an OrderInfo to an order row: cover, course tag, type label, title, lecturer, payment
 * amounts and ids, payment method, and a collapsible detail section. Expansion is kept in the
 * item's isExpand flag rather than in the holder. ExpandClickListener flips that flag and notifies
 * the adapter, and the rebind then runs updateExpandState. CopyOrderSnClickListener copies the
 * order number, using a one-second throttle.
 */
package sx.mine.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.ext.setRightDrawable
import app.base.ext.setStrokeBackground
import app.base.ext.show
import app.base.ext.hide
import com.drakeet.multitype.ItemViewBinder
import sx.common.bean.order.OrderInfo
import sx.common.ext.loadImage
import sx.common.ext.setCourseTypeLabel
import sx.common.ext.setTagText
import sx.common.ext.setTextPair
import sx.mine.R

class OrderInfoItemViewBinder :
    ItemViewBinder<OrderInfo, OrderInfoItemViewBinder.Holder>() {
    /**
     * Shows or hides the detail container and the payment-method container together, and sets the
     * arrow to match: up when expanded, down when collapsed. Both branches set all three views, so
     * a recycled holder never keeps the previous item's state.
     */
    private fun updateExpandState(info: OrderInfo, holder: Holder) {
        if (info.isExpand) {
            holder.detailContainer.show()
            holder.payTypeContainer.show()
            holder.detailView.setRightDrawable(R.mipmap.icon_arrow_up)
        } else {
            holder.detailContainer.hide()
            holder.payTypeContainer.hide()
            holder.detailView.setRightDrawable(R.mipmap.icon_arrow_down)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: OrderInfo) {
        holder.iconView.loadImage(item.coverUrl)
        // The first argument is true only when courseVideoType is 1. The tag helper uses that flag
        // together with openCourseDate to decide what dateView shows.
        setTagText(
            item.courseVideoType == 1,
            item.openCourseDate,
            holder.dateView
        )
        item.type.setCourseTypeLabel(holder.typeView)
        holder.titleView.text = item.courseName
        setTextPair(item.lecturerName, item.lecturerIntroduction, holder.teacherView)

        // paidAmount fills both the summary line and the detailed actual-payment line. All amounts
        // are put in as their plain string form, with no rounding or formatting applied here.
        holder.payPriceView.text = "支付金额：￥${item.paidAmount}"
        holder.payPrice2View.text = "实际支付：￥${item.paidAmount}"
        holder.payDateView.text = "支付时间：${item.payTime}"
        holder.orderSnView.text = "支付流水号：${item.paySn}"
        holder.orderNumberView.text = "订单编号：${item.orderSn}"
        holder.priceView.text = "商品价格：¥${item.orderAmount}"
        holder.couponView.text = "平台优惠券抵扣：¥${item.couponPromotionAmount}"

        // payType 1 selects the WeChat Pay icon and label; any other value, including unknown
        // ones, shows Alipay.
        holder.payTypeIcon.setImageResource(
            if (item.payType == 1) R.mipmap.icon_wechat_pay else R.mipmap.icon_alipay
        )
        holder.payTypeView.text = "支付方式：${
            if (item.payType == 1)
                "微信支付"
            else "支付宝支付"
        }"

        // This runs on every bind, so the row follows isExpand even when the holder last showed an
        // expanded item.
        updateExpandState(item, holder)
        holder.detailView.setOnClickListener(
            ExpandClickListener(
                500,
                item,
                this
            )
        )

        // Draws the copy button's gray outline again on every bind.
        holder.copyOrderNumberView.setStrokeBackground(Color.GRAY, 2, 2)
        // This window is 1000 ms, against 500 ms for expand, but both check the same shared
        // lastTime. For example, an expand tap at 10000 followed by a copy tap at 10700 gives diff
        // 700, so the copy is ignored.
        holder.copyOrderNumberView.setOnClickListener(
            CopyOrderSnClickListener(1000, item)
        )
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): Holder {
        val view = inflater.inflate(
            R.layout.mine_item_order_info_layout,
            parent,
            false
        )
        return Holder(view)
    }

    /**
     * Caches every view lookup. Each id must exist in mine_item_order_info_layout, because
     * assigning a missing view to these non-null fields throws when the holder is created.
     */
    inner class Holder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView =
            itemView.findViewById(R.id.iv_icon)
        val dateView: TextView =
            itemView.findViewById(R.id.tv_date)
        val typeView: TextView =
            itemView.findViewById(R.id.tv_type)
        val titleView: TextView =
            itemView.findViewById(R.id.tv_title)
        val teacherView: TextView =
            itemView.findViewById(R.id.tv_teacher)
        val payPriceView: TextView =
            itemView.findViewById(R.id.tv_pay_price)
        val payPrice2View: TextView =
            itemView.findViewById(R.id.tv_pay_price2)
        val detailView: TextView =
            itemView.findViewById(R.id.tv_detail)
        val detailContainer: View =
            itemView.findViewById(R.id.detail_container)
        val payDateView: TextView =
            itemView.findViewById(R.id.tv_pay_date)
        val orderSnView: TextView =
            itemView.findViewById(R.id.tv_order_sn)
        val orderNumberView: TextView =
            itemView.findViewById(R.id.tv_order_number)
        val priceView: TextView =
            itemView.findViewById(R.id.tv_price)
        val couponView: TextView =
            itemView.findViewById(R.id.tv_coupon)
        val copyOrderNumberView: TextView
                = itemView.findViewById(R.id.tv_order_number_copy)

        val payTypeContainer: View =
            itemView.findViewById(R.id.pay_type_container)
        val payTypeIcon: ImageView =
            itemView.findViewById(R.id.iv_pay_type)
        val payTypeView: TextView =
            itemView.findViewById(R.id.tv_pay_type)
    }
}
