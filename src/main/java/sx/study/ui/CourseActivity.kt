/*
 * Shows a routed course detail screen. The router injects the course, then a ViewPager2 with four
 * routed fragments is linked to the tab bar, the cover image loads and the second tab opens first.
 * Once the title bar is laid out, a collapsing behavior is put on the app bar, and the title bar
 * appears only when the tabs scroll near the top. On destroy, the time since init is reported as a
 * browse record.
 */
package sx.study.ui

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.study_activity_course_layout.*
import com.alibaba.android.arouter.launcher.ARouter
import app.base.ext.init
import app.base.ext.getContextColor
import app.base.ext.setNoDoubleClick
import app.base.ext.setVisibleOrGone
import app.base.ext.setupPager
import app.base.ext.viewDpToPx
import sx.common.AppGlobal
import sx.common.base.BaseActivity
import sx.common.bean.study.StudyCourse
import sx.common.behavior.AppBarBehavior
import sx.common.ext.initToolbar
import sx.common.ext.loadImage
import sx.common.ext.navigateToFragment
import sx.study.R
import sx.study.vm.CourseViewModel

@Route(path = "/study/course")
class CourseActivity : BaseActivity<CourseViewModel>() {

    /**
     * Set before the null-course return, so onDestroy measures from init even when no course
     * arrives.
     */
    private var startTime: Long = 0L

    /**
     * Filled by ARouter.inject in init. When it is null, init stops after wiring the back actions,
     * and the pager, tabs and cover stay unset.
     */
    @Autowired(name = "study_course")
    @JvmField
    var course: StudyCourse? = null

    /**
     * The list size sets the adapter's page count, and its order must match the positions handled
     * in createFragment.
     */
    private val tabTitles = listOf("介绍", "目录", "推荐", "资料")

    companion object {

        // Gives the app bar full-width, wrap-content params with an AppBarBehavior sized by
        // viewDpToPx(80). On every offset change it reads the tab bar's on-screen y and shows the
        // title bar when y is at most that height plus 10. It returns without effect if title_bar
        // is absent.
        private fun attachAppBarBehavior(activity: CourseActivity) {
            val titleBar = activity.findViewById<FrameLayout>(R.id.title_bar) ?: return
            val collapsibleHeight = titleBar.viewDpToPx(80)
            val coordinatorLayoutParams = CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            coordinatorLayoutParams.behavior = AppBarBehavior(collapsibleHeight)
            activity.findViewById<AppBarLayout>(R.id.appbar_layout).layoutParams = coordinatorLayoutParams

            // One array is shared by all offset callbacks, so none is allocated per scroll event.
            val location = IntArray(2) { 0 }
            activity.findViewById<AppBarLayout>(R.id.appbar_layout)
                .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, _ ->
                    // TabLayout滑到标题栏附近时显示标题栏
                    activity.findViewById<TabLayout>(R.id.tab_layout).getLocationOnScreen(location)
                    titleBar.setVisibleOrGone(location[1] <= collapsibleHeight + 10)
                })
        }
    }

    private val fragmentAdapter by lazy {
        object : FragmentStateAdapter(supportFragmentManager, lifecycle) {

            override fun getItemCount(): Int {
                return tabTitles.size
            }

            /**
             * Positions 0 to 3 map to info, catalogue, recommend and materials, and any other
             * position also gets materials. Only the catalogue gets the whole parcelable course;
             * the others get just its number.
             */
            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> navigateToFragment("/study/courses_info") {
                        withString("course_no", course?.courseNo)
                    }
                    1 -> navigateToFragment("/study/courses_catalogue") {
                        withParcelable("study_course", course)
                    }
                    2 -> navigateToFragment("/study/courses_recommend") {
                        withString("course_no", course?.courseNo)
                    }
                    else -> navigateToFragment("/study/courses_materials") {
                        withString("course_no", course?.courseNo)
                    }
                }
            }
        }
    }

    private fun setupAppBarBehavior() {
        // Posting waits until the title bar has been laid out before the params and listener are
        // attached. Nothing is scheduled if title_bar is missing.
        findViewById<FrameLayout>(R.id.title_bar)?.post { attachAppBarBehavior(this) }
    }

    override fun getLayoutId(): Int {
        return R.layout.study_activity_course_layout
    }

    override fun init() {
        // Must run first so course is filled in before the null check below.
        ARouter.getInstance().inject(this)
        initToolbar("课程详情") { onBackPressed() }

        iv_back.setNoDoubleClick {
            onBackPressed()
        }
        startTime = System.currentTimeMillis()

        if (course == null) return

        // 标题栏布局完成后设置AppBar行为
        setupAppBarBehavior()

        // 设置Tab、ViewPager
        view_pager.setupPager(fragmentAdapter)
        // 设置离屏页面加载数量
        view_pager.offscreenPageLimit = 2
        // 设置ViewPager2与TabLayout关联
        tab_layout.init(
            view_pager,
            tabTitles,
            selectedTextColor = getContextColor(R.color.colorPrimary)
        )
        iv_cover.loadImage(url = course?.courseCoverUrl)
        // Opens on the catalogue tab, index 1, rather than the introduction.
        view_pager.currentItem = 1
    }

    override fun onDestroy() {
        // Elapsed milliseconds since init. The course number is null when no course was injected,
        // and nothing is sent when AppGlobal.viewModel is null.
        AppGlobal.viewModel?.insertBrowsRecord(((System.currentTimeMillis() - startTime)), course?.courseNo)
        super.onDestroy()
    }
}
