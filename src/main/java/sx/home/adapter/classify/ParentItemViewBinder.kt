/*
 * Binds each ParentType row: its selection sets the background colour and the tag marker, and the
 * title comes from the wrapped Classify. Clicks go through ParentItemClickListener, which calls
 * itemClick. The binder itself never changes isSelected, so the caller must update the flags and
 * notify the adapter for the highlight to move.
 */
package sx.home.adapter.classify

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.getViewColor
import app.base.ext.setVisibleOrInvisible
import sx.common.bean.goods.Classify
import sx.home.R

/**
 * itemClick is internal, which lets ParentItemClickListener in this module invoke it.
 */
class ParentItemViewBinder(internal val itemClick: (ParentType) -> Unit) : ItemViewBinder<ParentItemViewBinder.ParentType, ParentItemViewBinder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: ParentType) {
        holder.run {
            itemView.run {
                setBackgroundColor(getViewColor(
                        if (item.isSelected) R.color.white else R.color.color_f6
                ))
                setOnClickListener(ParentItemClickListener(500, item, this@ParentItemViewBinder))
            }
            tag.setVisibleOrInvisible(item.isSelected)
            title.text = item.classify.groupName
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.home_item_classify_parent_layout, parent, false)
        return Holder(view)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val tag: View = itemView.findViewById(R.id.tag)
    }

    /**
     * isSelected is a var inside a data class, so it takes part in equals and hashCode, and
     * toggling it changes the value's equality.
     */
    data class ParentType(
            val classify: Classify,
            var isSelected: Boolean = false
    )

}
