/*
 * Supplies a blank placeholder row. The view is inflated from layout_empty, and each bind
 * overwrites its layout params with the EmptyData size.
 */
package sx.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.common.R

/**
 * 空白占位item
 */
class EmptyItemViewBinder : ItemViewBinder<EmptyItemViewBinder.EmptyData, EmptyItemViewBinder.Holder>() {

    /**
     * Defaults -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
     */
    data class EmptyData(
        val width: Int = -1,
        val height: Int = -2,
    )

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: Holder, item: EmptyData) {
        holder.itemView.layoutParams = ViewGroup.LayoutParams(item.width, item.height)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view = inflater.inflate(R.layout.layout_empty, parent, false)
        return Holder(view)
    }
}
