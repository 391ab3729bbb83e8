/*
 * Renders a video row under a catalogue chapter: its title, a free-or-locked icon, and a throttled
 * click that opens the video within a course. The course comes from a supplier that is called at
 * click time, so each click uses whatever course the supplier returns then.
 */
package sx.home.adapter.courseDetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.video.Video
import sx.home.R

class CourseCatalogueVideoItemViewBinder(private val course: () -> GoodsCourse?) :
    ItemViewBinder<Video, CourseCatalogueVideoItemViewBinder.Holder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.home_item_course_catalogue_video_layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, item: Video) {
        // Falls back to dutyName when fileName is null.
        holder.name.setText(item.fileName ?: item.dutyName)
        // A positive tryLength shows the free icon, and zero or a negative value shows the lock:
        // 30 gives free, 0 gives locked.
        item.tryLength?.let {
            holder.state.setImageResource(if (it > 0) R.mipmap.icon_free_state else R.mipmap.icon_lock_)
            // The let block yields Unit, never null, so the run branch below runs only when
            // tryLength itself is null.
            Unit
        } ?: run {
            holder.state.setImageResource(R.mipmap.icon_lock_)
        }
        holder.itemView.setOnClickListener(VideoClickListener(course, item))
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val state: ImageView = itemView.findViewById(R.id.iv_state)
    }
}
