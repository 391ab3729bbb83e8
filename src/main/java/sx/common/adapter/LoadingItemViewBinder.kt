/*
 * Supplies a loading row. The view is inflated from layout_loading, and each bind overwrites its
 * layout params with the LoadingData size.
 */
package sx.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.common.R

/**
 * item加载 简单封装
 */
class LoadingItemViewBinder : ItemViewBinder<LoadingItemViewBinder.LoadingData, LoadingItemViewBinder.Holder>() {

    /**
     * Defaults -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
     */
    data class LoadingData(
        val width: Int = -1,
        val height: Int = -2,
    )

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: Holder, item: LoadingData) {
        holder.itemView.layoutParams = ViewGroup.LayoutParams(item.width, item.height)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view = inflater.inflate(R.layout.layout_loading, parent, false)
        return Holder(view)
    }
}
