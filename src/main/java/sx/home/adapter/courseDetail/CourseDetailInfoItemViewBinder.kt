/*
 * Renders the header block of a course detail page from a GoodsCourse: name, coupon labels, prices
 * and lecturer details. Most of the formatting is handed to extension helpers in sx.common.ext.
 * Which price views appear depends on isSnapUp. A snap-up course hides both price views, and any
 * other course shows its selling price and a strike price.
 */
package sx.home.adapter.courseDetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.hide
import app.base.ext.show
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.setCouponLabels
import sx.common.ext.setLecturerInfo
import sx.common.ext.setPriceText
import sx.common.ext.setStrikePrice
import sx.common.view.LabelsView
import sx.home.R

class CourseDetailInfoItemViewBinder :
    ItemViewBinder<CourseDetailInfoItemViewBinder.CourseDetailInfoItem, CourseDetailInfoItemViewBinder.Holder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.home_item_course_info_layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, item: CourseDetailInfoItem) {
        val info = item.info
        holder.name.setText(info.courseName)
        info.couponList.setCouponLabels(holder.labels)
        if (info.isSnapUp) {
            //限时抢购的课程不显示原价和现价
            holder.originalPrice.hide()
            holder.price.hide()
        } else {
            // price is shown explicitly because a recycled holder may still hold the hidden state
            // left by a snap-up course. The visibility of originalPrice in this branch is left to
            // setStrikePrice.
            holder.price.show()
            info.setPriceText(holder.price)
            info.setStrikePrice(holder.originalPrice)
        }
        // Runs for every course, snap-up or not, and fills the teacher container and both describe
        // views in one call.
        info.setLecturerInfo(
            holder.teacherContainer,
            holder.describeTitle, holder.describeSubtitle
        )
    }

    /**
     * The own wrapper type lets the adapter register this binder separately from the other
     * GoodsCourse-based items, ImageItem and ActivityItem.
     */
    data class CourseDetailInfoItem(val info: GoodsCourse)

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val labels: LabelsView = itemView.findViewById(R.id.labels_view)
        val originalPrice: TextView = itemView.findViewById(R.id.tv_original_price)
        val price: TextView = itemView.findViewById(R.id.tv_price)
        val teacherContainer: View = itemView.findViewById(R.id.teacher_info_container)
        val describeTitle: TextView = itemView.findViewById(R.id.tv_describe_title)
        val describeSubtitle: TextView = itemView.findViewById(R.id.tv_describe_subtitle)
    }
}
