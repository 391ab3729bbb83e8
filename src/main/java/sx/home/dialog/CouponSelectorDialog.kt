/*
 * Builds a MaterialDialog with a recycler list of coupons under a title row whose close icon
 * dismisses the dialog. init registers both binders on the shared adapter. showCoupons replaces
 * the items and shows the dialog. A tapped coupon is passed to listener.
 */
package sx.home.dialog

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.drakeet.multitype.MultiTypeAdapter
import app.base.ext.dpToPx
import sx.common.adapter.TitleItemViewBinder
import sx.common.bean.goods.CouponBean
import sx.common.ext.recyclerDialog
import sx.home.adapter.coupon.CouponDialogItemViewBinder
import sx.pay.R

@SuppressLint("NotifyDataSetChanged")
class CouponSelectorDialog(private val activity: FragmentActivity) {
    private val adapter = MultiTypeAdapter()
    /**
     * Receives the tapped coupon. While null, taps do nothing, and the click lambda never
     * dismisses, so closing is up to the caller.
     */
    var listener: ((CouponBean) -> Unit)? = null
    private val dialog: MaterialDialog = activity.recyclerDialog(activity, adapter) { position, outRect ->
        val spacing = activity.dpToPx(15)
        // only the title row gets side spacing
        if (position == 0) {
            outRect.left = spacing
            outRect.right = spacing
        }
        outRect.bottom = spacing

    }

    init {
        adapter.register(
            TitleItemViewBinder.ItemData::class.java,
            TitleItemViewBinder({ dialog.dismiss() }))
        adapter.register(CouponBean::class.java, CouponDialogItemViewBinder {
            listener?.invoke(it)
        })

    }

    fun dismiss() {
        dialog.dismiss()
    }

    // Shows the coupons below a title row with a close icon
    fun showCoupons(target: List<CouponBean>): CouponSelectorDialog {
        val dataList = mutableListOf<Any>()

        // The title sits at index 0, which is what the decoration's position == 0 check relies on,
        // so coupons start at position 1.
        dataList.add(0, TitleItemViewBinder.ItemData("优惠券列表", rightDrawable = R.mipmap.icon_cancel))
        dataList.addAll(target)

        adapter.items = dataList

        // A full refresh is needed because the whole list is replaced on each call.
        adapter.notifyDataSetChanged()

        dialog.show()
        return this
    }

}
