/*
 * Binds a cached course into a list row: cover image, title, lecturer line, service status and
 * download state. Tapping a row for an enabled course opens the video or file cache page, chosen
 * by the binder's CacheType, and passes the course number.
 */
package sx.study.adapter

import android.annotation.SuppressLint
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
import app.base.ext.show
import sx.common.CacheType
import sx.common.bean.study.CacheCourse
import sx.common.ext.loadImage
import sx.common.ext.navigate
import sx.common.ext.setServiceStatus
import sx.study.R

/**
 * type picks the page opened on click; any type other than VIDEO or FILE makes the click do
 * nothing.
 */
class CacheCourseItemViewBinder(val type: CacheType) : ItemViewBinder<CacheCourse, CacheCourseItemViewBinder.Holder>() {
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: CacheCourse) {
        val course = item.course
        holder.iconView.loadImage(course.courseCoverUrl)
        holder.titleView.text = course.courseName
        // Joins the lecturer name and introduction with a bar, for example "A|B".
        holder.teacherView.text = "${course.lecturerName}|${course.lecturerIntroduction}"
        course.setServiceStatus(holder.serviceStateView)
        holder.stateView.apply {
            // Disabled courses hide the state label, and their clicks are ignored further down.
            if (course.isEnable) {
                show()
                // Complete only when completedSize equals fileSize: 50 of 100 shows downloading in
                // green, 100 of 100 shows complete in gray.
                text = if (item.completedSize == item.fileSize) "下载完成" else "下载中..."
                setTextColor(getViewColor(if (item.completedSize == item.fileSize) R.color.gray else R.color.green))
            } else {
                hide()
            }
        }
        holder.itemView.setOnClickListener {
            //防止快速重复点击
            val currentTime = System.currentTimeMillis()
            // Clicks within 500 ms of the last accepted one, as tracked by lastTime, are dropped.
            if (lastTime == 0L || currentTime - lastTime >= 500L) {
                lastTime = currentTime
                if (course.isEnable) {
                    when (type) {
                        CacheType.VIDEO -> navigate("/study/video_cache") {
                            withString("course_no", item.course.courseNo)
                        }
                        CacheType.FILE -> navigate("/study/file_cache") {
                            withString("course_no", item.course.courseNo)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val root = inflater.inflate(R.layout.study_item_cache_course_layout, parent, false)
        return Holder(root)
    }

    /**
     * Looks up the row's views once per holder, so binding only sets their content.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView = itemView.findViewById<ImageView>(R.id.iv_icon)
        val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        val teacherView = itemView.findViewById<TextView>(R.id.tv_teacher)
        val stateView = itemView.findViewById<TextView>(R.id.tv_state)
        val serviceStateView = itemView.findViewById<TextView>(R.id.tv_service_state)
    }
}
