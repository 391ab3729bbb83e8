/*
 * Binds one search-ranking entry by showing its position in the adapter list as a badge and its
 * keyword as the title. Taps go through RankItemClickListener back to the onItemClick function
 * given at construction. The badge colour is picked from the position, and then every variant gets
 * the same rectangle shape and corner radius.
 */
package sx.home.adapter.search

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.getViewColor
import app.base.ext.viewDpToPx
import sx.common.bean.goods.SearchRank
import sx.home.R

/**
 * onItemClick is internal so that the click listener in this package can call it with the tapped
 * keyword.
 */
class RankItemViewBinder(internal val onItemClick: (String) -> Unit) : ItemViewBinder<SearchRank, RankItemViewBinder.Holder>() {
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val indexView: TextView = itemView.findViewById(R.id.tv_index)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
    }

    override fun onBindViewHolder(holder: Holder, item: SearchRank) {
        // A fresh listener is set on each bind, because a recycled row view still holds the
        // previous item's listener.
        holder.itemView.setOnClickListener(RankItemClickListener(item, this))
        val indexView = holder.indexView
        // indexOf matches by equality, so duplicate entries share the first one's index. The
        // ranking's heading sits at index 0, so the top keyword reads "1".
        val index = adapterItems.indexOf(item)
        // The first three ranks get a gradient background, the rest a plain gray one
        val drawable = when (index) {
            0 -> GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    indexView.getViewColor(R.color.red),
                    indexView.getViewColor(R.color.color_ffb1ac)
                )
            )
            1 -> GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    indexView.getViewColor(R.color.orange),
                    indexView.getViewColor(R.color.color_ffd599)
                )
            )
            2 -> GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    indexView.getViewColor(R.color.blue),
                    indexView.getViewColor(R.color.color_99caff)
                )
            )
            else -> GradientDrawable().apply {
                // This branch also takes -1, which indexOf returns when the item is not in
                // adapterItems; the badge then reads "-1".
                setColor(indexView.getViewColor(R.color.gray))
            }
        }
        // Shape and 5 dp corners are set after the when so that all four variants get them; the px
        // value is made a Float because cornerRadius takes a float.
        drawable.apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = indexView.viewDpToPx(5).toFloat()
        }
        indexView.background = drawable
        // The text is the raw list position, with no offset added.
        indexView.text = index.toString()
        val titleView = holder.titleView
        titleView.text = item.keyword
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) = Holder(inflater.inflate(R.layout.home_item_search_rank_layout, parent, false))
}
