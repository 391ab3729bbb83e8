/*
 * Binds a GoodsCourse into a course card: onCreateViewHolder inflates the layout, Holder looks up
 * the cover, title and date views once, and onBindViewHolder fills them for each item. The date
 * tag appears only for live courses that have a start date. A tap passes a 500 ms filter and then
 * opens the course detail route with the course number.
 */
package sx.home.adapter.display

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.getViewColor
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.setCornerRadiiBackground
import app.base.ext.show
import app.base.ext.viewDpToPx
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.loadImage
import sx.common.ext.navigate
import sx.home.R

/**
 * 限时抢购课程ItemViewBinder
 */
class SnapUpCourseItemViewBinder :
    ItemViewBinder<GoodsCourse, SnapUpCourseItemViewBinder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: GoodsCourse) {
        holder.icon.loadImage(item.coverUrl)
        holder.title.text = item.courseName
        holder.date.apply {
            // Both branches set visibility, because a recycled holder may still show the tag left
            // by an earlier live course.
            if (!item.isLive || item.dutyStartDate.isNullOrEmpty()) {
                hide()
            } else {
                show()
                val radius = viewDpToPx(4).toFloat()
                // Orange fill; the 4 dp radius goes into the second and fourth of the four array
                // slots, and the other two are 0.
                setCornerRadiiBackground(
                    getViewColor(R.color.orange),
                    floatArrayOf(0f, radius, 0f, radius)
                )
                text = item.dutyStartDate
                setTextColor(getViewColor(R.color.white))
            }
        }
        holder.itemView.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // A tap less than 500 ms after the last accepted one is dropped, e.g. 1300 ms after
            // one at 1000 ms; this is the same imported lastTime the date binder uses.
            if (lastTime != 0L && currentTime - lastTime < 500L) return@setOnClickListener  // 避免抖动点击
            lastTime = currentTime
            navigate("/home/course_detail") {
                withString(
                    "course_no",
                    item.courseNo
                )
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(
            R.layout.home_item_display_snap_up_course_layout, parent, false
        )
        return Holder(view)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val icon: ImageView = itemView.findViewById(R.id.iv_icon)

        val date: TextView = itemView.findViewById(R.id.tv_date)

        val title: TextView = itemView.findViewById(R.id.tv_title)
    }
}
