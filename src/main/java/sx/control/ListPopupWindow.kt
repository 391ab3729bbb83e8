/*
 * Shows strings as a vertical list of white text rows in a dark, focusable dropdown under an
 * anchor. Tapping a row dismisses the popup and passes that row's text to the listener. Call
 * setItems and setOnItemSelectedListener before show; they can come in either order, and both
 * return this.
 */
package sx.control

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.base.ext.dpToPx

/**
 * 简单列表弹窗：点选一项后关闭并回调该项文字
 */
class ListPopupWindow(private val context: Context) : PopupWindow(context) {

    fun interface OnItemSelectedListener {
        fun onItemSelected(item: String)
    }

    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var listener: OnItemSelectedListener? = null

    init {
        contentView = list
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#CC000000")))
    }

    fun setItems(items: List<String>): ListPopupWindow {
        // Clears earlier rows, so calling setItems again replaces the list rather than appending
        // to it.
        list.removeAllViews()
        val padding = context.dpToPx(12)
        items.forEach { item ->
            list.addView(TextView(context).apply {
                text = item
                setTextColor(Color.WHITE)
                setPadding(padding, padding / 2, padding, padding / 2)
                // The listener is read at tap time, so a listener set after setItems still gets
                // the taps.
                setOnClickListener {
                    dismiss()
                    listener?.onItemSelected(item)
                }
            })
        }
        return this
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener): ListPopupWindow {
        this.listener = listener
        return this
    }

    fun show(anchor: View) {
        showAsDropDown(anchor)
    }
}
