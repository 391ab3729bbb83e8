/*
 * Shows a list-based dialog for paying for one course. showPayDialog fills a MultiTypeAdapter with
 * these rows in order: a title row, the course row, an optional coupon row, a second title and a
 * pay row. It then shows the dialog. Row binders report taps through the callbacks registered in
 * init, which forward them with the current course state to onCouponClick or onPaySelected.
 * applyCoupon does nothing until showPayDialog has set a course; after that it rewrites the coupon
 * and pay rows in place and redraws the list.
 */
package sx.pay

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import com.drakeet.multitype.MultiTypeAdapter
import app.base.ext.dpToPx
import sx.common.PayType
import sx.common.adapter.TitleItemViewBinder
import sx.common.bean.goods.CouponBean
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.recyclerDialog
import sx.pay.adapter.CouponItemViewBinder
import sx.pay.adapter.GoodsInfoItemViewBinder
import sx.pay.adapter.PayItemViewBinder

@SuppressLint("NotifyDataSetChanged")
class PayDialog(private val activity: FragmentActivity) {
    /**
     * Receives the course, the applied coupon (null if none), the chosen pay type and the pay
     * row's current price.
     */
    var onPaySelected: ((GoodsCourse, CouponBean?, PayType, Float) -> Unit)? = null

    var onCouponClick: ((GoodsCourse, List<CouponBean>) -> Unit)? = null

    private val adapter = MultiTypeAdapter()
    /**
     * Each row gets 15dp of space on the left, right and bottom, and none on top.
     */
    private val dialog = activity.recyclerDialog(activity, adapter, itemOffsets =
    { _, outRect ->
        val space = activity.dpToPx(15)
        outRect.left = space
        outRect.right = space
        outRect.bottom = space
    }
    )


    /**
     * State from the latest showPayDialog call, which the click callbacks and applyCoupon read
     * later.
     */
    private var course: GoodsCourse? = null
    private var coupons: List<CouponBean>? = null
    private var selectedCoupon: CouponBean? = null

    init {
        adapter.register(TitleItemViewBinder.ItemData::class.java, TitleItemViewBinder({ dialog.dismiss() }))
        adapter.register(GoodsCourse::class.java, GoodsInfoItemViewBinder())
        // Coupon taps are forwarded only when a course is set and the coupon list is non-null and
        // non-empty.
        adapter.register(CouponItemViewBinder.Data::class.java, CouponItemViewBinder {
            val c = course
            coupons?.let {
                if (it.isNotEmpty() && c != null) {
                    onCouponClick?.invoke(c, it)
                }
            }
        })
        adapter.register(PayItemViewBinder.Data::class.java, PayItemViewBinder { type, price ->
            val c = course
            if (c != null) {
                onPaySelected?.invoke(c, selectedCoupon, type, price)
            }
        })
    }

    fun applyCoupon(target: CouponBean, price: Float) {
        course?.run {
            selectedCoupon = target
            adapter.items.forEach {
                when (it) {
                    is CouponItemViewBinder.Data -> {
                        // The saving is the selling price minus the new price, computed through
                        // BigDecimal, so 99.9 minus 79.9 gives 20.0 rather than a float rounding
                        // residue.
                        it.discount = (this.sellingPrice.toBigDecimal() - price.toBigDecimal()).toFloat()
                        // Coupons with couponType 1 get no cap, so the cap line is hidden; any
                        // other type shows discountMaximumPrice.
                        it.max = if (target.couponType == 1) null else target.discountMaximumPrice.toFloat()
                    }
                    is PayItemViewBinder.Data -> {
                        it.price = price
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }

    }


    fun showPayDialog(target: GoodsCourse, coupons: List<CouponBean>?) {
        course = target
        this.coupons = coupons

        // Clears any coupon left from an earlier showing and resets the displayed price to the
        // selling price.
        selectedCoupon = null
        target.price = target.sellingPrice

        val list = mutableListOf<Any>()
        // The list is assigned before it is filled, but it is the same instance, so the single
        // notify after the adds covers every row.
        adapter.items = list
        list.add(TitleItemViewBinder.ItemData("确认支付", rightDrawable = R.mipmap.icon_cancel))
        list.add(target)
        // The coupon row is left out when coupons is null or empty.
        if (coupons != null && coupons.isNotEmpty()) {
            list.add(CouponItemViewBinder.Data(coupons.size))
        }
        list.add(TitleItemViewBinder.ItemData("支付方式", titleSize = 15))
        list.add(PayItemViewBinder.Data(target.price))
        adapter.notifyDataSetChanged()

        dialog.show()
    }
}
