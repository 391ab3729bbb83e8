/*
 * Binds a DateGroup into a panel with a grid of sale dates above a horizontal course list. The
 * binder owns one lazily created date adapter and one course adapter, reused for every holder it
 * binds. Binding pads the dates to fill the grid, attaches both adapters and selects the first
 * date. A later date tap runs onDateClick, which moves the selection and swaps in that date's
 * courses.
 */
package sx.home.adapter.display

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import app.base.ext.setupRecyclerView
import app.base.ext.viewDpToPx
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.goods.SnapUpEvent
import sx.home.R

/**
 * 限时抢购 Dates & courses ItemViewBinder
 */
class SnapUpDatesItemViewBinder :
    ItemViewBinder<SnapUpDatesItemViewBinder.DateGroup, SnapUpDatesItemViewBinder.Holder>() {

    /**
     * Passing onDateClick routes taps from SnapUpDateItemViewBinder back to this binder.
     */
    private val dateAdapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter().apply {
            register(SnapUpEvent::class.java, SnapUpDateItemViewBinder(this@SnapUpDatesItemViewBinder::onDateClick))
        }
    }

    private val courseAdapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter().apply {
            register(GoodsCourse::class.java, SnapUpCourseItemViewBinder())
        }
    }

    /**
     * Selection is matched by reference, so the event passed in must be the same object held in
     * dateAdapter.items. Both adapters are fully refreshed because several cells can change and
     * the course list is replaced.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun onDateClick(data: SnapUpEvent) {
        dateAdapter.items.forEach {
            if (it is SnapUpEvent) {
                it.isSelected = it === data
            }
        }
        dateAdapter.notifyDataSetChanged()
        courseAdapter.apply {
            items = data.courseList
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: Holder, item: DateGroup) {
        holder.dateRecyclerView.let {
            // 日期多于2个时固定为4列，否则列数为日期个数加1
            val count = if (item.data.size > 2) 4 else item.data.size + 1
            // For example, 0 dates give 1 column with one empty cell, and 2 dates give 3 columns
            // with one empty cell. 5 dates stay unpadded in 4 columns and wrap to a second row.
            dateAdapter.items =
                if (item.data.size >= count) item.data
                else {
                    // The copy holds the same event objects, so selecting item.data.first() still
                    // matches its entry in dateAdapter.items.
                    item.data.toMutableList<SnapUpEvent>().apply {
                        repeat(count - item.data.size) {
                            add(SnapUpEvent(isEmpty = true))  // 用空项补齐到列数
                        }
                    }
                }
            it.setupRecyclerView(
                dateAdapter,
                GridLayoutManager(it.context, count)
            )
        }
        holder.courseRecyclerView.let {
            it.setupRecyclerView(
                courseAdapter,
                LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false),
                itemDecoration = { position, outRect ->
                    outRect.top = it.viewDpToPx(15)
                    if (position != 0) {
                        // Every course gets a 15 dp top gap, and all but the first also get a 13
                        // dp left gap.
                        outRect.left = it.viewDpToPx(13)
                    }
                }
            )
        }

        if (item.data.isNotEmpty()) {
            //默认选中第1项
            onDateClick(item.data.first())
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(
            R.layout.home_item_display_snap_up_dates_layout, parent, false
        )
        return Holder(view)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val dateRecyclerView: RecyclerView = itemView.findViewById(R.id.date_recycler_view)

        val courseRecyclerView: RecyclerView = itemView.findViewById(R.id.course_recycler_view)
    }

    data class DateGroup(val data: List<SnapUpEvent>)
}
