/*
 * Shows the user's course history as two swipeable tabs, browsed and favorited, each built from a
 * fragment looked up by route path. The toolbar's right action does no deleting here: it posts the
 * current page index, paired with 0, to a DeleteViewModel obtained through provider(). Any
 * listener on that model's event receives the pair and decides what to clear.
 */
package sx.mine.ui

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.mine_activity_histroy_layout.*
import sx.base.BaseViewModel
import app.base.ext.getContextColor
import app.base.ext.init
import sx.common.base.BaseActivity
import sx.common.ext.initToolbar
import sx.common.ext.navigateToFragment
import sx.common.vm.DeleteViewModel
import sx.mine.R

@Route(path = "/mine/history")
class HistoryActivity : BaseActivity<BaseViewModel>() {

    /**
     * Tab labels in page order: index 0 labels the browsed page and index 1 the favorited page,
     * matching createFragment.
     */
    private val tabTitles = listOf("仅浏览", "已收藏")
    /**
     * Held as nullable and assigned in init, so the toolbar callback reads it with safe calls.
     */
    private var deleteViewModel: DeleteViewModel? = null

    override fun getLayoutId(): Int = R.layout.mine_activity_histroy_layout

    override fun init() {
        deleteViewModel = provider().get(DeleteViewModel::class.java)
        // Tapping the right action on the favorites tab, for example, posts (1, 0) to the event.
        initToolbar(title = "浏览历史", rightText = "清空", onRightClick = {
            deleteViewModel?.event?.value = view_pager.currentItem to 0
        }, onNavigationClick = { onBackPressed() })

        view_pager?.adapter = object : FragmentStateAdapter(this) {
            // Stays in step with tabTitles and the two branches of createFragment.
            override fun getItemCount(): Int = 2
            override fun createFragment(position: Int): Fragment {
                // Position 0 gives the history fragment and every other position gives favorites.
                return if (position == 0) navigateToFragment("/home/history_courses")
                else navigateToFragment("/home/favorite_courses")
            }
        }

        // Links the tabs to the pager and colors the selected title with colorPrimary.
        tab_layout.init(view_pager, tabTitles, selectedTextColor = getContextColor(R.color.colorPrimary))
    }
}
