/*
 * Hosts a pager of course-type tabs for one Classify passed in through routing. init injects
 * classify first, so that the toolbar title and every page can read it. It then fills courseTypes,
 * which sets both the adapter's page count and the tab labels. Each page is built by routing to
 * the subclass fragment with the course type for its position and the same Classify. Both toolbar
 * buttons simply go back.
 */
package sx.home.ui.classify

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.home_activity_subclass_layout.*
import sx.base.BaseViewModel
import app.base.ext.getContextColor
import app.base.ext.init
import app.base.ext.setupPager
import sx.common.CourseType
import sx.common.base.BaseActivity
import sx.common.bean.goods.Classify
import sx.common.ext.initToolbar
import sx.common.ext.navigateToFragment
import sx.home.R
import com.alibaba.android.arouter.launcher.ARouter

@Route(path = "/home/subclass")
class SubclassActivity : BaseActivity<BaseViewModel>() {

    @JvmField
    @Autowired(name = "classify")
    var classify: Classify? = null

    private val courseTypes = ArrayList<CourseType>()
    /**
     * lazy defers reading supportFragmentManager and lifecycle until setupPager first uses the
     * adapter inside init.
     */
    private val fragmentAdapter: FragmentStateAdapter by lazy {
        object : FragmentStateAdapter(supportFragmentManager, lifecycle) {
            /**
             * The page's course type comes from its position, so the order of courseTypes must
             * match CourseType.fromIndex.
             */
            override fun createFragment(position: Int): Fragment = navigateToFragment("/home/fragment_subclass") {
                withSerializable("course_type", CourseType.fromIndex(position))
                // classify is read when each page is created, so the page gets the injected value,
                // passed on even if it is null.
                withParcelable("classify", classify)
            }

            /**
             * The page count follows courseTypes, which init fills before the pager is set up.
             */
            override fun getItemCount(): Int = courseTypes.size
        }
    }

    override fun getLayoutId(): Int = R.layout.home_activity_subclass_layout

    override fun init() {
        // Injection must run before initToolbar, because the title is read from classify.
        ARouter.getInstance().inject(this)
        //初始化Toolbar
        initToolbar(
                classify?.groupName,
                rightIconRes = R.mipmap.icon_menu,
                onNavigationClick = {
                    onBackPressed()
                },
                onRightClick = {
                    onBackPressed()
                }
        )
        // Clearing first keeps the list at exactly four entries if init runs again.
        courseTypes.clear()
        courseTypes.add(CourseType.ALL)
        courseTypes.add(CourseType.PUBLIC)
        courseTypes.add(CourseType.CLASSIC)
        courseTypes.add(CourseType.VIP)
        //创建FragmentAdapter
        view_pager.setupPager(fragmentAdapter)
        // The tabs use the same courseTypes list as the pages, so each tab's desc label lines up
        // with the page at its position.
        tab_layout.init(view_pager, courseTypes,
                selectedTextColor = getContextColor(R.color.colorPrimary),
                labelProvider = { it.desc })
    }
}
