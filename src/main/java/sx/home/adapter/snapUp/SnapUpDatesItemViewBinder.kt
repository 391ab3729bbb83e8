/*
 * Shows a list of snap-up dates as a horizontal strip inside one outer row. Tapping a date marks
 * it selected and clears the previous selection. It then hands that date's course list to the
 * callback given at construction.
 */
package sx.home.adapter.snapUp

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import app.base.ext.setupRecyclerView
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.goods.SnapUpEvent

class SnapUpDatesItemViewBinder(private val onItemClick: (List<GoodsCourse>) -> Unit) : ItemViewDelegate<List<SnapUpEvent>, SnapUpDatesItemViewBinder.Holder>() {
    inner class Holder(val recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView)

    /**
     * There is one adapter per delegate, created on the first bind and reused by every holder the
     * delegate binds.
     */
    private val dateAdapter by lazy {
        MultiTypeAdapter().apply {
            // Selecting a date deselects the previous one and reports that date's courses
            register(SnapUpEvent::class.java, SnapUpDateItemViewBinder { cur ->
                items.forEachIndexed { i, o -> if (o is SnapUpEvent) { if (o === cur) { o.isSelected = true; notifyItemChanged(i) } else if (o.isSelected) { o.isSelected = false; notifyItemChanged(i) } } }
                onItemClick(cur.courseList)
            })
        }
    }
    override fun onBindViewHolder(holder: Holder, item: List<SnapUpEvent>) {
        with(holder.recyclerView) {
            // The adapter takes the list itself, so the selected flags written on a tap live on
            // these SnapUpEvent objects.
            dateAdapter.items = item
            setupRecyclerView(dateAdapter, LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
        }
    }

    /**
     * The holder's view is a bare RecyclerView made in code, with no layout inflated.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup) = Holder(RecyclerView(context))
}
