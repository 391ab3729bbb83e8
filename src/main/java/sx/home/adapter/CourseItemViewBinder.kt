/*
 * Binds each GoodsCourse to one row of a MultiType RecyclerView list. onCreateViewHolder inflates
 * the row and Holder looks up its child views once, so every later bind reuses them.
 * onBindViewHolder fills the common fields, then picks one of two layouts: a snap-up layout with a
 * remaining-places bar, or a regular layout with lecturer, coupons and study count. When
 * selectable is true, the checkbox writes its state to item.isSelected, and each bind reads it
 * back from there. A click opens the course detail route with course_no, throttled through the
 * lastTime value shared by every ThrottledClickListener.
 */
package sx.home.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import app.base.ext.hide
import app.base.ext.isPastDate
import app.base.ext.lastTime
import app.base.ext.setVisibleOrGone
import app.base.ext.show
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.loadImage
import sx.common.ext.navigate
import sx.common.ext.setCourseTypeLabel
import sx.common.ext.setCouponLabels
import sx.common.ext.setPriceText
import sx.common.ext.setStrikePrice
import sx.common.ext.setStudyCount
import sx.common.ext.setTagText
import sx.common.ext.setTextPair
import sx.common.view.LabelsView
import sx.home.R

/**
 * 课程列表条目展示
 *
 * @property selectable 是否显示勾选状态(若为`false`则表示不显示勾选)
 */
class CourseItemViewBinder(private val showActivityTime: Boolean = false, var selectable: Boolean = false) : ItemViewBinder<GoodsCourse, CourseItemViewBinder.Holder>() {

    /**
     * Views are looked up once per holder, and the holder is then reused for many items, so every
     * bind must reset whatever a previous item changed.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_icon)
        val date: TextView = itemView.findViewById(R.id.tv_date) //日期
        val type: TextView = itemView.findViewById(R.id.tv_type) //课程类型
        val title: TextView = itemView.findViewById(R.id.tv_title) //课程标题
        val teacher: TextView = itemView.findViewById(R.id.tv_teacher) //讲师
        val price: TextView = itemView.findViewById(R.id.tv_price) //价格

        val originalPrice: TextView = itemView.findViewById(R.id.tv_original_price)  //原价
        val bought: TextView = itemView.findViewById(R.id.tv_bought) //购买人数
        val labels: LabelsView = itemView.findViewById(R.id.labels_view) //优惠券列表

        //剩余名额
        val surplus: TextView = itemView.findViewById(R.id.tv_surplus)  //剩余名额提示
        val progressBar: ProgressBar = itemView.findViewById(R.id.pb_surplus) //剩余名额占比

        // 秒杀课程标记
        val snapUpIcon: View = itemView.findViewById(R.id.iv_snap_up)
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_selector) //勾选框
    }

    /**
     * 防抖点击监听器
     */
    class ThrottledClickListener(private val interval: Long, private val course: GoodsCourse) : View.OnClickListener {

        /**
         * lastTime is imported from app.base.ext, not held per listener, so after an accepted tap,
         * a tap on any row within interval milliseconds is ignored; the 0L check lets the very
         * first tap through.
         */
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            if (lastTime == 0L || currentTime - lastTime >= interval) {
                lastTime = currentTime
                navigate("/home/course_detail") { withString("course_no", course.courseNo) }
            }
        }
    }

    /**
     * 勾选框选中状态变化【仅当[selectable]为`true`时才会有变化事件】
     */
    private fun onItemCheckedChange(item: GoodsCourse, buttonView: CompoundButton, isChecked: Boolean) {
        item.isSelected = isChecked
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: GoodsCourse) {
        holder.checkBox.run {
            if (selectable) {
                show()
                // 先移除复用时残留的监听，避免改写上一个条目的选中状态
                setOnCheckedChangeListener(null)
                isChecked = item.isSelected
                setOnCheckedChangeListener { buttonView, isChecked -> onItemCheckedChange(item, buttonView, isChecked) }
            } else {
                hide()
                // A hidden checkbox still keeps its listener unless it is cleared, and could then
                // change a previous item's isSelected.
                setOnCheckedChangeListener(null)
            }
        }

        holder.title.text = item.courseName
        holder.icon.loadImage(item.coverUrl)
        setTagText(item.isLive, item.dutyStartDate, holder.date)
        item.type.setCourseTypeLabel(holder.type)
        item.setPriceText(holder.price)
        item.setStrikePrice(holder.originalPrice)

        // Each view shown in one branch is hidden in the other, so a recycled holder never keeps
        // the other layout's views.
        if (item.isSnapUp) { //秒杀状态样式
            holder.teacher.hide()
            holder.labels.hide()
            holder.bought.hide()

            holder.surplus.run {
                // Only the value 1 shows the count; any other value hides both the text and the
                // bar.
                if (item.showRemainNum == 1) { //剩余数量可见
                    show()
                    text = "还剩名额：${item.remainLimitNum}"
                    holder.progressBar.show()
                    // The bar shows remaining over total places; for example, with total 50 and
                    // remain 12, it is 24% full.
                    holder.progressBar.max = item.totalLimitNum
                    holder.progressBar.progress = item.remainLimitNum
                } else {
                    hide()
                    holder.progressBar.hide()
                }
            }

            // The icon is shown only when showActivityTime is set and activityStartTime is
            // non-null and isPastDate() returns true; a null start time hides it.
            holder.snapUpIcon.setVisibleOrGone(showActivityTime && item.activityStartTime?.isPastDate() == true)
        } else {
            holder.snapUpIcon.hide()
            holder.surplus.hide()
            holder.progressBar.hide()

            holder.teacher.show()
            setTextPair(item.lecturerName, item.lecturerIntroduction, holder.teacher)
            item.couponList.setCouponLabels(holder.labels)
            item.setStudyCount(holder.bought)
        }

        // A new listener replaces the previous one on every bind, so a tap always opens the course
        // currently bound.
        holder.itemView.setOnClickListener(ThrottledClickListener(500, item))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val root = inflater.inflate(R.layout.home_item_course_layout, parent, false)
        return Holder(root)
    }

}
