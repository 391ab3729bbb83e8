/*
 * Renders a StudyCourse list card with its cover, title, type label, start-date tag, service
 * status and period, lesson count and watch progress. Most labels are filled by extension helpers
 * that take the target view. Each bind also attaches a CourseItemClickListener that carries the
 * item.
 */
package sx.study.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.drakeet.multitype.ItemViewBinder

import app.base.ext.dpToPx
import app.base.ext.getContextColor
import app.base.ext.setRoundBackground
import sx.common.bean.study.StudyCourse
import sx.common.ext.loadImage
import sx.common.ext.setCourseTypeLabel
import sx.common.ext.setServicePeriod
import sx.common.ext.setServiceStatus
import sx.common.ext.setTagText
import sx.study.R

class CourseItemViewBinder : ItemViewBinder<StudyCourse, CourseItemViewBinder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: StudyCourse) {
        // The rounded background uses colour color_f6 with a 6 dp radius and is rebuilt on every
        // bind.
        holder.itemView.setRoundBackground(
                holder.itemView.context.getContextColor(R.color.color_f6), holder.itemView.context.dpToPx(6))
        holder.iconView.loadImage(item.courseCoverUrl)
        holder.titleView.text = item.courseName
        item.type.setCourseTypeLabel(holder.typeView)
        // The tag depends on both isLive and courseStartDate, so both values are passed in with
        // the target view.
        setTagText(item.isLive, item.courseStartDate, holder.startDateView)
        item.setServiceStatus(holder.serviceStateView)
        item.setServicePeriod(holder.serviceDateView)
        // courseState 0 shows "未开课", and 1 shows completed over total lessons, such as "开课3/10".
        // Every other value shows "已完结".
        holder.countView.text = when (item.courseState) {
            0 -> "未开课"
            1 -> "开课%s/%s".format(item.completeLesson, item.totalLesson)
            else -> "已完结"
        }
        // Unlike the catalogue row, this value is not clamped, so 37.5 shows "观课进度37.5%".
        holder.progressView.text = "观课进度%.1f%%".format(item.watchPercent)
        holder.itemView.setOnClickListener(CourseItemClickListener(item))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.study_item_course_layout, parent, false))
    }

    inner class Holder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val typeView: TextView = itemView.findViewById(R.id.tv_type)
        val startDateView: TextView = itemView.findViewById(R.id.tv_start_date)
        val serviceDateView: TextView = itemView.findViewById(R.id.tv_service_date)
        val countView: TextView = itemView.findViewById(R.id.tv_count)
        val progressView: TextView = itemView.findViewById(R.id.tv_progress)
        val serviceStateView: TextView = itemView.findViewById(R.id.tv_service_state)
    }
}
