/*
 * Hosts the study tabs: a ViewPager2 of /study/courses fragments, one per entry in courseTypes,
 * with a TabLayout labelled by each type's desc. onReady goes through requireLogin and either
 * rebuilds the five tabs or clears them and shows an empty view that prompts login. Login-state
 * and success events both call refreshIfNeeded, which runs onReady again.
 */
package sx.study.ui

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import sx.base.BaseViewModel
import app.base.ext.init
import app.base.ext.getFragmentColor
import app.base.ext.hide
import app.base.ext.setupPager
import app.base.ext.show
import sx.common.CourseType
import sx.common.base.BaseFragment
import sx.common.ext.navigate
import sx.common.ext.navigateToFragment
import sx.common.ext.observeLoginState
import sx.common.ext.observeSuccess
import sx.common.ext.requireLogin
import sx.study.R

@Route(path = "/study/study")
class StudyFragment : BaseFragment<BaseViewModel>() {

    /**
     * Sets the page count and the tab labels; only onReady fills it.
     */
    private val courseTypes = arrayListOf<CourseType>()

    private val fragmentAdapter: FragmentStateAdapter by lazy {
        object : FragmentStateAdapter(childFragmentManager, lifecycle) {
            override fun createFragment(position: Int): Fragment {

                // The page's type comes from CourseType.fromIndex(position), not from courseTypes,
                // so the order used in onReady must match fromIndex for each tab label to fit its
                // page.
                return navigateToFragment("/study/courses") {
                    withSerializable("course_type", CourseType.fromIndex(position))
                }
            }

            override fun getItemCount(): Int {
                return courseTypes.size
            }
        }
    }

    private fun setupViewPager() {
        requireView().findViewById<ViewPager2>(R.id.view_pager)
            .setupPager(fragmentAdapter)
        requireView().findViewById<TabLayout>(R.id.tab_layout).init(
            requireView().findViewById(R.id.view_pager), courseTypes,
            selectedTextSize = 22f,
            unselectedTextSize = 17f,
            selectedTextColor = getFragmentColor(R.color.colorPrimary),
            labelProvider = { it.desc })
    }

    private fun refreshIfNeeded() {
        // Both observers in onViewReady share this guard, so onReady runs only while isReady()
        // returns false.
        if (!isReady()) onReady()
    }

    /**
     * The listener drops taps on the calendar icon that come within 500 ms of the last accepted
     * one.
     */
    override fun init(view: View) {
        (requireView().findViewById<ImageView>(R.id.iv_calendar) as View).setOnClickListener(
            DebouncedClickListener(500)
        )
    }

    /**
     * This is the action of the empty view shown by the first branch of onReady.
     */
    override fun onEmptyJump() {
        navigate("/login/login")
    }

    override fun getLayoutId() = R.layout.study_fragment_layout

    @SuppressLint("NotifyDataSetChanged")
    override fun onReady() {
        requireLogin({
            // Clearing the list and notifying removes every page, which leaves only the empty
            // view.
            courseTypes.clear()
            fragmentAdapter.notifyDataSetChanged()
            showEmptyView("立即登录", "请登录后查看")
            (requireView().findViewById<ImageView>(R.id.iv_calendar) as View).hide()
        }) {
            // setupPager runs each time this branch is entered, before the list is refilled; the
            // notify below then creates the five pages.
            setupViewPager()
            showContent()

            courseTypes.clear()
            courseTypes.add(CourseType.ALL)
            courseTypes.add(CourseType.PUBLIC)
            courseTypes.add(CourseType.CLASSIC)
            courseTypes.add(CourseType.VIP)
            courseTypes.add(CourseType.EXPERIENCE)
            fragmentAdapter.notifyDataSetChanged()

            (requireView().findViewById<ImageView>(R.id.iv_calendar) as View).show()
        }
    }


    override fun getLoadingTarget(): View {
        return requireView().findViewById<ViewPager2>(R.id.view_pager)
    }


    override fun onViewReady(view: View) {
        observeLoginState { refreshIfNeeded() }
        observeSuccess(::refreshIfNeeded)
    }
}
