/*
 * Binds the pay row. The button shows the price and sends a debounced pay request. Two checkboxes
 * act as an either-or choice kept in Data.type, which is read when the button is tapped.
 */
package sx.pay.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.common.PayType
import sx.pay.R

class PayItemViewBinder(
    internal val onPay: (PayType, Float) -> Unit
) : ItemViewBinder<PayItemViewBinder.Data, PayItemViewBinder.Holder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: Data) {

        holder.payView.text = "立即支付￥${item.price}"
        // Checks are set from item.type, which starts as ZFB, so exactly one box is checked.
        holder.wxCheckBox.isChecked = item.type == PayType.WX
        holder.zfbCheckBox.isChecked = item.type == PayType.ZFB

        holder.payView.setOnClickListener(PayClickListener(500L, this, item))

        // Changing one box sets the other to the opposite. The other box's listener then sets this
        // box to the state it already has, so no further change event fires and the chain stops.
        holder.wxCheckBox.setOnCheckedChangeListener { _, isChecked ->
            item.type = if (isChecked) PayType.WX else PayType.ZFB
            holder.zfbCheckBox.isChecked = !isChecked
        }
        holder.zfbCheckBox.setOnCheckedChangeListener { _, isChecked ->
            item.type = if (isChecked) PayType.ZFB else PayType.WX
            holder.wxCheckBox.isChecked = !isChecked
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_dialog_pay_layout, parent, false))
    }


    /**
     * applyCoupon replaces price in place; the checkboxes change type.
     */
    data class Data(
        var price: Float,
        var type: PayType = PayType.ZFB
    )

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val payView: TextView = itemView.findViewById(R.id.tv_pay)
        val wxCheckBox: CheckBox = itemView.findViewById(R.id.cb_wx)
        val zfbCheckBox: CheckBox = itemView.findViewById(R.id.cb_zfb)
    }
}
