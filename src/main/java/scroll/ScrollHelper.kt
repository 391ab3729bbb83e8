/*
 * Configures scrolling views: both methods turn off overscroll, the ScrollView also hides its
 * vertical scrollbar, and grid cells get equal gaps.
 */
package scroll

import android.graphics.Rect
import android.view.View
import android.widget.ScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 滚动辅助：去掉越界回弹，网格列表加等宽间距
 */
object ScrollHelper {

    fun setUpScrollView(view: ScrollView) {
        view.overScrollMode = View.OVER_SCROLL_NEVER
        view.isVerticalScrollBarEnabled = false
    }

    /** [dimen] px between the cells of a grid, none around it. */
    fun setUpRecyclerView(view: RecyclerView, dimen: Int) {
        view.overScrollMode = View.OVER_SCROLL_NEVER
        // The span count is read once, here; a list without a GridLayoutManager counts as one
        // column.
        val spanCount = (view.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, child: View, parent: RecyclerView, state: RecyclerView.State) {
                val pos = parent.getChildAdapterPosition(child)
                val column = pos % spanCount
                // With spanCount 3 and dimen 30, columns get left/right 0/20, 10/10 and 20/0, so
                // each gap is 30 and every cell gives up 20.
                outRect.left = dimen * column / spanCount
                outRect.right = dimen - dimen * (column + 1) / spanCount
                // Only rows after the first get a top gap, so there is none above the grid.
                if (pos >= spanCount) outRect.top = dimen
            }
        })
    }
}
