/*
 * Turns each catalogue Video into a row in three steps: a progress label, then name, time and type
 * text chosen by video type, then colours and icon chosen by isLast or playability. The
 * StudyCourse given to the constructor is read back through the binder by
 * CatalogueVideoClickListener when a row is tapped. Padding, colours and icon are set on every
 * bind because recycled holders keep the values of their previous item.
 */
package sx.study.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.drakeet.multitype.ItemViewBinder

import app.base.ext.Format
import app.base.ext.convertDateFormat
import app.base.ext.formatDuration
import app.base.ext.getViewColor
import app.base.ext.hide
import app.base.ext.setVisibleOrGone
import app.base.ext.viewDpToPx
import sx.common.bean.study.StudyCourse
import sx.common.bean.video.Video
import sx.common.ext.bindLiveVideoState
import sx.common.ext.isPlayable
import sx.common.ext.setVideoStatusLabel
import sx.study.R

class CatalogueVideoItemViewBinder(internal val course: StudyCourse) : ItemViewBinder<Video, CatalogueVideoItemViewBinder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: Video) {
        holder.progressView.setVisibleOrGone(item.watchSchedulePercentage > 0)
        // Progress above 100 is clamped, so 130.0 shows "已播:100.0%". Zero or negative progress
        // hides the label instead.
        holder.progressView.text = "%s:%.1f%%".format("已播", if (item.watchSchedulePercentage > 100f) 100f else item.watchSchedulePercentage)

        if (item.type == 0) {  //点播视频
            holder.typeView.hide()
            holder.nameView.text = item.fileName
            holder.stateIcon.setImageResource(R.mipmap.icon_video_black)
            // length is treated as minutes: 3 becomes 3 * 60 * 1000 = 180000 ms, and null becomes
            // 0.
            holder.timeView.text = formatDuration((item.length ?: 0) * 60 * 1000L)
            // This clears the 10 dp left padding that a recycled holder may still carry from a
            // non-on-demand item.
            holder.timeView.setPadding(0, 0, 0, 0)

        } else {
            // Type 1 gets the live state label, and any other non-zero type gets the generic
            // status label.
            if (item.type == 1) {
                item.bindLiveVideoState(holder.typeView)
            } else {
                item.setVideoStatusLabel(holder.typeView)
            }

            holder.nameView.text = item.dutyName
            holder.timeView.text = "%s-%s".format(
                    item.dutyStartTime?.convertDateFormat(Format.DATE_PATTERN_DATE),
                    item.dutyEndTime?.convertDateFormat(Format.DATE_TIME))
            holder.timeView.setPadding(holder.timeView.viewDpToPx(10), 0, 0, 0)
        }
        // isLast takes priority over playability and replaces the icon set above with the red one.
        if (item.isLast) {
            val color = R.color.colorPrimary
            holder.nameView.setTextColor(holder.nameView.getViewColor(color))
            holder.timeView.setTextColor(holder.nameView.getViewColor(color))
            holder.stateIcon.setImageResource(R.mipmap.icon_video_red)
        } else {
            if (item.isPlayable()) {
                holder.nameView.setTextColor(holder.nameView.getViewColor(R.color.black))
                holder.timeView.setTextColor(holder.nameView.getViewColor(R.color.gray))
                holder.stateIcon.setImageResource(R.mipmap.icon_video_black)
            } else {
                val color = R.color.gray
                holder.nameView.setTextColor(holder.nameView.getViewColor(color))
                holder.timeView.setTextColor(holder.nameView.getViewColor(color))
                holder.stateIcon.setImageResource(R.mipmap.icon_video_gray)
            }
        }
        // A new listener is made on each bind, so a recycled row opens its current item and not a
        // stale one.
        holder.itemView.setOnClickListener(CatalogueVideoClickListener(item, this))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.study_item_course_catalogue_video_layout, parent, false))
    }

    inner class Holder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val stateIcon: ImageView = itemView.findViewById(R.id.iv_state)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val typeView: TextView = itemView.findViewById(R.id.tv_type)
        val timeView: TextView = itemView.findViewById(R.id.tv_time)
        val progressView: TextView = itemView.findViewById(R.id.tv_progress)
    }
}
