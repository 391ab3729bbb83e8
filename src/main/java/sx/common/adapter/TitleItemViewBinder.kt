/*
 * Binds an ItemData into a RecyclerView row holding a title, a title icon, a right-hand text and a
 * right-hand icon, using the MultiType ItemViewBinder contract. onCreateViewHolder inflates the
 * row, and Holder looks up its four views once. onBindViewHolder then shows or hides each view
 * depending on whether the matching ItemData field is null. Taps on the right text or right icon
 * go to itemClickListener with the whole item, and titleCallback receives the title view after all
 * default styling is applied.
 */
package sx.common.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.show
import sx.common.R

/**
 * itemClickListener receives the bound ItemData, including its tag, from either right-hand view;
 * titleCallback can restyle the title view after the default binding.
 */
class TitleItemViewBinder(
    private val itemClickListener: ((TitleItemViewBinder.ItemData) -> Unit)? = null,
    private val titleCallback: ((TextView) -> Unit)? = null,
) : ItemViewBinder<TitleItemViewBinder.ItemData, TitleItemViewBinder.Holder>() {
    /**
     * Every branch either sets or hides its view, because holders are recycled and would otherwise
     * keep state left over from an earlier item.
     */
    override fun onBindViewHolder(holder: Holder, item: ItemData) {
        item.title.let { title ->
            if (title == null) {
                holder.titleView.hide()
            } else {
                holder.titleView.run {
                    show()
                    text = title
                    // A null style resets the typeface to Typeface.DEFAULT so that a face set for
                    // a previous item does not carry over.
                    item.style?.let {
                        typeface = item.style
                    } ?: run { typeface = Typeface.DEFAULT }
                    textSize = item.titleSize.toFloat()
                    setTextColor(item.titleColor)
                }
            }
        }

        item.titleDrawable.let { titleDrawable ->
            if (titleDrawable == null) {
                holder.titleIcon.hide()
            } else {
                holder.titleIcon.run {
                    show()
                    setImageResource(titleDrawable)
                }
            }
        }

        item.rightText.let { rightText ->
            if (rightText == null) {
                holder.rightText.hide()
            } else {
                holder.rightText.run {
                    show()
                    text = rightText
                    textSize = item.rightTextSize.toFloat()
                    setTextColor(item.rightTextColor)
                    // Clicks are throttled through lastTime. The first click is accepted while
                    // lastTime is 0, and later ones only after at least 500 ms. For example, taps
                    // at 1000, 1300 and 1600 ms fire at 1000 and 1600 only, since 1300 is rejected
                    // and leaves lastTime at 1000.
                    this.setOnClickListener {
                        val currentTime = System.currentTimeMillis()
                        if (lastTime == 0L || currentTime - lastTime >= 500) {
                            lastTime = currentTime
                            itemClickListener?.invoke(item)
                        }
                    }
                }
            }
        }

        item.rightDrawable.let {right->
            if (right == null) {
                holder.rightIcon.hide()
            } else {
                holder.rightIcon.show()
                holder.rightIcon.setImageResource(right)
                // Uses the same 500 ms gate and the same listener as the right text, so both
                // right-hand views report the same item.
                holder.rightIcon.setOnClickListener {
                    val currentTime = System.currentTimeMillis()
                    if (lastTime == 0L || currentTime - lastTime >= 500) {
                        lastTime = currentTime
                        itemClickListener?.invoke(item)
                    }
                }
            }
        }

        // Runs last, so any change it makes to the title view overrides the text, size, typeface
        // and color set above.
        titleCallback?.invoke(holder.titleView)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.layout_simple_title_layout, parent, false)
        return Holder(view)
    }




    /**
     * A null title, titleDrawable, rightText or rightDrawable hides the matching view; tag is
     * never read here and only travels to itemClickListener.
     */
    data class ItemData(
        val title: String? = null,
        @Dimension(unit = Dimension.DP) val titleSize: Int = 17,
        val style: Typeface? = null,
        @ColorInt val titleColor: Int = Color.BLACK,
        @DrawableRes val titleDrawable: Int? = null,
        val rightText: String? = null,
        @DrawableRes val rightDrawable: Int? = null,
        @Dimension(unit = Dimension.DP) val rightTextSize: Int = 13,
        @ColorInt val rightTextColor: Int = Color.GRAY,
        val tag: Any? = null
    )

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val titleIcon: ImageView = itemView.findViewById(R.id.iv_title)
        val rightIcon: ImageView = itemView.findViewById(R.id.iv_right)
        val rightText: TextView = itemView.findViewById(R.id.tv_right)
    }
}
