/*
 * Binds live-session Video items: cover image, course and session titles, a course type label, a
 * status badge, an action button and the session time range. The badge and button are chosen from
 * liveState first, then livingType, then getDutyState(). The button's click opens the video
 * through openVideo, throttled by the shared lastTime timestamp. Each branch sets text, a 2 dp
 * rounded background and a text color together, so a case that sets none leaves the views as a
 * previous bind left them.
 */
package sx.study.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import app.base.ext.Format
import app.base.ext.convertDateFormat
import app.base.ext.getViewColor
import app.base.ext.lastTime
import app.base.ext.setRoundBackground
import app.base.ext.viewDpToPx
import sx.common.CourseType
import sx.common.bean.video.Video
import sx.common.ext.getDutyState
import sx.common.ext.loadImage
import sx.common.ext.openVideo
import sx.common.ext.setCourseTypeLabel
import sx.study.R

/**
 * Description : 直播Item
 */
class LiveItemViewBinder : ItemViewBinder<Video, LiveItemViewBinder.Holder>() {

  override fun onBindViewHolder(holder: Holder, item: Video) {

    holder.coverImage.loadImage(item.coverUrl)

    holder.run {
      courseTitleView.text = item.courseName
      liveTitleView.text = item.dutyName

      // A null courseType falls back to index 0 before the label is applied.
      CourseType.fromIndex(item.courseType ?: 0).setCourseTypeLabel(courseTypeView)

      // liveState 0 means ended and 1 means live. Any other value, including null, defers to
      // livingType and then to the duty state.
      when (item.liveState) {
        0 -> { // 结束
          liveTypeView.run {
            text = "直播结束"
            setRoundBackground(getViewColor(R.color.gray), viewDpToPx(2))
            setTextColor(getViewColor(R.color.white))
          }

          openView.run {
            // Only playbackTranscodingState 1 labels the button as a replay. Every other value
            // shows the not-generated label with the same gray styling.
            if (item.playbackTranscodingState == 1) {
              setRoundBackground(getViewColor(R.color.light_gray), viewDpToPx(2))
              setTextColor(getViewColor(R.color.gray))
              text = "观看回放"
            } else {
              setRoundBackground(getViewColor(R.color.light_gray), viewDpToPx(2))
              setTextColor(getViewColor(R.color.gray))
              text = "未生成"
            }
          }
        }
        1 -> { //直播中
          liveTypeView.run {
            text = "直播中"
            setRoundBackground(getViewColor(R.color.orange), viewDpToPx(2))
            setTextColor(getViewColor(R.color.white))
          }

          openView.run {
            setRoundBackground(getViewColor(R.color.colorPrimary), viewDpToPx(2))
            setTextColor(getViewColor(R.color.white))
            text = "进入直播"
          }
        }
        else -> {
          // livingType 1 always shows not started. Otherwise getDutyState() decides: 0 is live, 1
          // is ended and -1 is not started.
          when (item.livingType) {
            1 -> { // 未开始
              liveTypeView.run {
                text = "未开始"
                setRoundBackground(getViewColor(R.color.gray), viewDpToPx(2))
                setTextColor(getViewColor(R.color.white))
              }

              openView.run {
                setRoundBackground(getViewColor(R.color.light_gray), viewDpToPx(2))
                setTextColor(getViewColor(R.color.gray))
                text = "未开始"
              }
            }
            else -> when (item.getDutyState()) {
              0 -> { //直播中
                liveTypeView.run {
                  text = "直播中"
                  setRoundBackground(getViewColor(R.color.orange), viewDpToPx(2))
                  setTextColor(getViewColor(R.color.white))
                }

                openView.run {
                  setRoundBackground(getViewColor(R.color.colorPrimary), viewDpToPx(2))
                  setTextColor(getViewColor(R.color.white))
                  text = "进入直播"
                }
              }
              1 -> { //结束
                liveTypeView.run {
                  text = "直播结束"
                  setRoundBackground(getViewColor(R.color.gray), viewDpToPx(2))
                  setTextColor(getViewColor(R.color.white))
                }

                openView.run {
                  setRoundBackground(getViewColor(R.color.light_gray), viewDpToPx(2))
                  setTextColor(getViewColor(R.color.gray))
                  text = "未生成"
                }
              }
              -1 -> { // 未开始
                liveTypeView.run {
                  text = "未开始"
                  setRoundBackground(getViewColor(R.color.gray), viewDpToPx(2))
                  setTextColor(getViewColor(R.color.white))
                }

                openView.run {
                  setRoundBackground(getViewColor(R.color.light_gray), viewDpToPx(2))
                  setTextColor(getViewColor(R.color.gray))
                  text = "未开始"
                }
              }
              else -> {
                // 其他状态不改变显示
              }
            }
          }
        }
      }
    }


    // Produces "直播时间:start-end". A null start or end time reaches String.format as null and is
    // printed as the text null.
    holder.timeView.text = String.format(
      "%s:%s-%s",
      "直播时间",
      item.dutyStartTime?.convertDateFormat(Format.DATE_TIME),
      item.dutyEndTime?.convertDateFormat(Format.DATE_TIME)
    )

    // The listener is attached in every state, so the button also opens the video when it reads
    // not started or not generated.
    holder.openView.setOnClickListener {
      val current = System.currentTimeMillis()
      // lastTime is the app.base.ext value that the tab clicks in TabItemViewBinder also write, so
      // the 500 ms window runs from the last accepted click of either. Example: with lastTime
      // 1000, a click at 1300 gives 300 and is ignored; a click at 1600 gives 600, is accepted and
      // sets lastTime to 1600.
      val time = current - lastTime
      //防止点击过快
      if (lastTime == 0L || time >= 500) {
        lastTime = current
        // A null courseNo is passed as an empty string.
        item.openVideo(item.courseNo ?: "", item.coverUrl, true)
      }
    }
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
    val view = inflater.inflate(R.layout.study_item_live_layout, parent, false)
    return Holder(view)
  }


  class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val coverImage: ImageView = itemView.findViewById(R.id.iv_icon)
    val liveTypeView: TextView = itemView.findViewById(R.id.tv_live_type)
    val courseTypeView: TextView = itemView.findViewById(R.id.tv_course_type)
    val liveTitleView: TextView = itemView.findViewById(R.id.tv_live_title)
    val courseTitleView: TextView = itemView.findViewById(R.id.tv_course_title)
    val timeView: TextView = itemView.findViewById(R.id.tv_time)
    val openView: TextView = itemView.findViewById(R.id.tv_open)
  }
}
