/*
 * Binds each GoodsCourse to a grid tile that shows the cover, the title and an optional date tag.
 * Holder sizes the cover once when it is created. onBindViewHolder shows or hides the tag and sets
 * a throttled click listener that opens the course detail route. The throttle reads and writes the
 * same imported lastTime as the list binder, so an accepted tap in either binder delays taps in
 * both.
 */
package sx.home.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import app.base.ext.getScreenWidth
import app.base.ext.getViewColor
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.setCornerRadiiBackground
import app.base.ext.show
import app.base.ext.viewDpToPx
import sx.common.bean.goods.GoodsCourse
import sx.common.ext.loadImage
import sx.common.ext.navigate
import sx.home.R

class CourseItemViewBinderForGrid : ItemViewBinder<GoodsCourse, CourseItemViewBinderForGrid.Holder>() {


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The height is computed once per holder, from the screen width, and never changes on
         * later binds.
         */
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.iv_icon).apply {
            val space = 30
            val screenWidth = context.getScreenWidth()
            // If viewDpToPx(30) returns 90 on a 1080-px-wide screen, width = (1080 − 90) / 2 =
            // 495, which becomes the cover's height while its width matches the parent.
            val width = (screenWidth - viewDpToPx(space)) / 2
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width)
            layoutParams = params
        }
        val date: TextView = itemView.findViewById(R.id.tv_date) //日期
        val title: TextView = itemView.findViewById(R.id.tv_title) //课程标题
    }

    /**
     * 防抖点击监听器
     */
    class ThrottledClickListener(private val interval: Long, private val course: GoodsCourse) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            if (lastTime == 0L || currentTime - lastTime >= interval) {
                lastTime = currentTime
                navigate("/home/course_detail") { withString("course_no", course.courseNo) }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: GoodsCourse) {
        holder.title.text = item.courseName
        holder.icon.loadImage(item.coverUrl)
        val tagView = holder.date
        // The tag appears only for live courses with a non-empty dutyStartDate; the else branch
        // hides it so a recycled tile loses an old tag.
        if (item.isLive && !item.dutyStartDate.isNullOrEmpty()) {
            tagView.show()
            val radius = tagView.viewDpToPx(4).toFloat()
            // The 4 dp radius goes in the second and fourth places of the array, and the other two
            // are 0.
            tagView.setCornerRadiiBackground(tagView.getViewColor(R.color.orange), floatArrayOf(0F, radius, 0F, radius))
            tagView.text = item.dutyStartDate
            tagView.setTextColor(tagView.getViewColor(R.color.white))
        } else {
            tagView.hide()
        }
        // The same 500 ms throttle as the list binder, through the shared lastTime.
        holder.itemView.setOnClickListener(ThrottledClickListener(500, item))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val root = inflater.inflate(R.layout.home_item_course_for_grid_layout, parent, false)
        return Holder(root)
    }

}
