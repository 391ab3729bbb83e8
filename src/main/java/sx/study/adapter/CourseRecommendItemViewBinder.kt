/*
 * Binds a recommended GoodsCourse card with its title, cover and an optional date badge, and
 * attaches a click listener for the detail page. The holder fixes the cover height once, when it
 * is created, from the screen width. The badge is shown or hidden on every bind, so recycled cards
 * never keep a stale date.
 */
package sx.study.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.drakeet.multitype.ItemViewBinder

import app.base.ext.getScreenWidth
import app.base.ext.getViewColor
import app.base.ext.hide
import app.base.ext.setCornerRadiiBackground
import app.base.ext.show
import app.base.ext.viewDpToPx
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.loadImage
import sx.study.R

class CourseRecommendItemViewBinder : ItemViewBinder<GoodsCourse, CourseRecommendItemViewBinder.Holder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: GoodsCourse) {
        holder.title.text = item.courseName
        holder.cover.loadImage(item.coverUrl)

        val dateView = holder.date
        // The badge needs both a live course and a non-empty dutyStartDate, and otherwise it is
        // hidden.
        if (item.isLive && !item.dutyStartDate.isNullOrEmpty()) {
            dateView.show()
            val radius = dateView.viewDpToPx(4).toFloat()
            // The 4 dp radius is placed only in the second and fourth entries of the radii array,
            // and the other entries are zero.
            dateView.setCornerRadiiBackground(dateView.getViewColor(R.color.orange), floatArrayOf(0f, radius, 0f, radius))
            dateView.text = item.dutyStartDate
            dateView.setTextColor(dateView.getViewColor(R.color.white))
        } else {
            dateView.hide()
        }

        holder.itemView.setOnClickListener(CourseRecommendClickListener(item))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.study_item_course_recommend_layout, parent, false))
    }

    inner class Holder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.iv_icon)
        val date: TextView = itemView.findViewById(R.id.tv_date)
        val title: TextView = itemView.findViewById(R.id.tv_title)

        /**
         * This runs once per holder, not per bind, so every card shares the same cover height.
         */
        init {
            // Half of the screen width minus 30 dp: a 1080 px screen at 3x density gives (1080 -
            // 90) / 2 = 495 px. The width is -1, match parent.
            val width = (cover.context.getScreenWidth() - cover.viewDpToPx(30)) / 2
            cover.layoutParams = FrameLayout.LayoutParams(-1, width)
        }
    }
}
