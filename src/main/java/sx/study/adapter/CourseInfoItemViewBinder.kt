/*
 * Fills the course header row with the course name, its service period and lecturer details. The
 * lecturer part is delegated to setLecturerInfo, which receives the container and both describe
 * views.
 */
package sx.study.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.drakeet.multitype.ItemViewBinder

import app.base.ext.Format
import app.base.ext.convertDateFormat
import sx.common.bean.study.StudyCourse
import sx.common.ext.setLecturerInfo
import sx.study.R

class CourseInfoItemViewBinder : ItemViewBinder<StudyCourse, CourseInfoItemViewBinder.Holder>() {

    /**
     * The text is built by concatenation, which triggers the lint warning suppressed here.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: StudyCourse) {
        holder.nameView.text = item.courseName
        // Shows the range as "start至end", with both dates converted with DATE_PATTERN2.
        holder.serviceDateView.text = "${item.serviceStart.convertDateFormat(Format.DATE_PATTERN2)}至${item.serviceEnd.convertDateFormat(Format.DATE_PATTERN2)}"
        item.setLecturerInfo(holder.teacherInfoContainer, holder.describeTitleView, holder.describeSubtitleView)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.study_item_course_info_layout, parent, false))
    }

    /**
     * Looks up each child view once per holder, so binds reuse the references.
     */
    inner class Holder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val serviceDateView: TextView = itemView.findViewById(R.id.tv_service_date)
        val teacherInfoContainer: View = itemView.findViewById(R.id.teacher_info_container)
        val describeTitleView: TextView = itemView.findViewById(R.id.tv_describe_title)
        val describeSubtitleView: TextView = itemView.findViewById(R.id.tv_describe_subtitle)
    }
}
