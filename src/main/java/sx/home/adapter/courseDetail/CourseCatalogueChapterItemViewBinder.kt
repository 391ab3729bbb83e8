/*
 * Renders a chapter header row in a course catalogue: the chapter name, an arrow that follows the
 * chapter's isOpen flag, and a throttled click that hands the chapter to itemClick. The binder
 * never flips isOpen itself. The arrow only changes after the callback updates the flag and the
 * row is bound again.
 */
package sx.home.adapter.courseDetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.common.bean.CourseChapter
import sx.home.R

class CourseCatalogueChapterItemViewBinder(private val itemClick: (CourseChapter) -> Unit) :
    ItemViewBinder<CourseChapter, CourseCatalogueChapterItemViewBinder.Holder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.home_item_course_catalogue_chapter_layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, item: CourseChapter) {
        holder.name.setText(item.fileGroupName)
        holder.arrow.setImageResource(if (item.isOpen) R.mipmap.icon_arrow_open else R.mipmap.icon_arrow_close)
        // A new listener is attached on each bind, so a click on a recycled holder carries the
        // chapter it shows now, not one bound earlier.
        holder.itemView.setOnClickListener(ChapterClickListener(itemClick, item))
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val arrow: ImageView = itemView.findViewById(R.id.iv_arrow)
    }
}
