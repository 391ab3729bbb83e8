/*
 * Renders a row of course-type tabs as plain TextViews and moves the selection between TabItems. A
 * click on an unselected tab first has to pass the shared 500 ms lastTime throttle. It then clears
 * the old selection, marks the clicked item, refreshes both positions and reports the item's
 * CourseType through itemClick.
 */
package sx.study.adapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import app.base.ext.getViewColor
import app.base.ext.lastTime
import sx.common.CourseType
import sx.study.R

/**
 * Description : 切换Tab Item 绑定, 只做一件事,就是切换,并点击回去类型
 */
class TabItemViewBinder(
  private val itemClick: (CourseType) -> Unit
) : ItemViewDelegate<TabItemViewBinder.TabItem, TabItemViewBinder.Holder>() {

  override fun onBindViewHolder(holder: Holder, item: TabItem) = holder.tabView.run {
    gravity = Gravity.CENTER
    text = item.courseType.desc
    // The float overload of setTextSize takes sp units.
    textSize = 15f
    setTextColor(getViewColor(if (item.isSelected) R.color.colorPrimary else R.color.black))
    setOnClickListener {
      val current = System.currentTimeMillis()
      val time = current - lastTime
      //防止点击过快
      if (lastTime == 0L || time >= 500) {
        lastTime = current
        // 选中Tab对应类型改变
        if (!item.isSelected) {
          // Example: with tabs A (selected), B and C, clicking C deselects and refreshes index 0,
          // then selects and refreshes index 2.
          adapterItems.forEachIndexed { index, it ->
            if (it is TabItem) {
              if (it.isSelected) {
                it.isSelected = false
                // 这里不刷新的话,前面的选中状态就实现不回去了
                adapter.notifyItemChanged(index)
              } else if (it == item) {
                // This branch is reached when it == item. For this data class that compares
                // courseType and isSelected, so an equal but distinct TabItem is matched too.
                it.isSelected = true
                // 更新当前选中状态
                adapter.notifyItemChanged(index)
              }
            }
          }

          itemClick(item.courseType)
        }
      }
    }
  }

  override fun onCreateViewHolder(context: Context, parent: ViewGroup): Holder {
    val tab = TextView(context)
    return Holder(tab)
  }

  data class TabItem(val courseType: CourseType, var isSelected: Boolean = false)

  class Holder(tab: TextView) : RecyclerView.ViewHolder(tab) {
    val tabView: TextView = tab
  }
}
