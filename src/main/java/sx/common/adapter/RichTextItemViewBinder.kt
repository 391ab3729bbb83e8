/*
 * Shows rich text rows. On each bind, a RichTextView inflated from layout_item_rich_text gets the
 * item's content, text size and color, and an optional listener then receives the bound view for
 * further setup.
 */
package sx.common.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.getScreenWidth
import sx.common.R
import sx.common.view.RichTextView

/**
 * 富文本 简单封装
 */
class RichTextItemViewBinder(
    private val listener: ((TextView) -> Unit)? = null
) : ItemViewBinder<RichTextItemViewBinder.RichTextData, RichTextItemViewBinder.Holder>() {

    data class RichTextData(
        val content: String,//原文
        @Dimension(unit = Dimension.DP) val textSize: Int = 17,//字体大小
        @ColorInt val textColor: Int = Color.BLACK,//字体颜色
    )

    inner class Holder(val contentView: RichTextView) : RecyclerView.ViewHolder(contentView)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view =
            inflater.inflate(R.layout.layout_item_rich_text, parent, false) as RichTextView
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, item: RichTextData) {
        val textView = holder.contentView
        //设置图片宽度为屏幕宽度
        textView.imageWidth = textView.context.getScreenWidth()
        textView.content = item.content
        // TextView.setTextSize(Float) reads the value in sp, so the default 17 renders as 17sp.
        textView.setTextSize(item.textSize.toFloat())
        textView.setTextColor(item.textColor)

        // Runs last, so the listener sees, and can override, the values just set.
        listener?.invoke(textView)
    }
}
