/*
 * Binds a course chapter header row that shows the group name and an open or closed arrow. A click
 * flips the chapter's isOpen flag and hands the chapter to the supplied callback, which then
 * expands or collapses the list.
 */
package sx.study.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.lastTime
import sx.common.bean.CourseChapter
import sx.study.R

class CatalogueChapterItemViewBinder(private val itemClick: (CourseChapter) -> Unit) : ItemViewBinder<CourseChapter, CatalogueChapterItemViewBinder.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: CourseChapter) {
        holder.nameView.text = item.fileGroupName
        // The arrow reflects isOpen only at bind time, so the row changes only after it is
        // rebound.
        holder.arrowView.setImageResource(if (item.isOpen) R.mipmap.icon_arrow_open else R.mipmap.icon_arrow_close)
        holder.itemView.setOnClickListener {
            //防止快速重复点击
            val currentTime = System.currentTimeMillis()
            // Clicks within 500 ms of the last accepted one are ignored, so a double tap does not
            // toggle the chapter twice.
            if (lastTime == 0L || currentTime - lastTime >= 500L) {
                lastTime = currentTime
                // The flag is flipped before the callback, so itemClick sees the new state.
                item.isOpen = !item.isOpen
                itemClick.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val root = inflater.inflate(R.layout.study_item_course_catalogue_chapter_layout, parent, false)
        return Holder(root)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val arrowView = itemView.findViewById<ImageView>(R.id.iv_arrow)
        val nameView = itemView.findViewById<TextView>(R.id.tv_name)
    }
}
