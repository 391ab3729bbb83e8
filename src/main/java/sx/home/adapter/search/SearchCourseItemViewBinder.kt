/*
 * Binds a course search result to its row: the cover image, name, price and study count, each
 * filled by shared extension helpers. Taps go through CourseItemClickListener, which opens the
 * course detail page keyed by the course number.
 */
package sx.home.adapter.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.loadImage
import sx.common.ext.setPriceText
import sx.common.ext.setStudyCount
import sx.home.R

class SearchCourseItemViewBinder() : ItemViewBinder<GoodsCourse, SearchCourseItemViewBinder.Holder>() {
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverView: ImageView = itemView.findViewById(R.id.iv_icon)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val priceView: TextView = itemView.findViewById(R.id.tv_price)
        val boughtView: TextView = itemView.findViewById(R.id.tv_bought)
    }

    /**
     * Every view is rewritten on each bind, so a recycled row keeps nothing from the course it
     * showed before.
     */
    override fun onBindViewHolder(holder: Holder, item: GoodsCourse) {
        // 加载图片
        holder.coverView.loadImage(item.coverUrl)
        // 文本
        holder.titleView.text = item.courseName
        // 加载价格信息
        item.setPriceText(holder.priceView)
        // 加载学习信息
        item.setStudyCount(holder.boughtView)
        // 课程点击
        holder.itemView.setOnClickListener(CourseItemClickListener(item))
    }

    /**
     * Inflates with attachToRoot false, so RecyclerView adds the row itself while the parent still
     * supplies the layout params.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) = Holder(
        inflater.inflate(
            R.layout.home_item_search_course_layout,
            parent,
            false
        )
    )
}
