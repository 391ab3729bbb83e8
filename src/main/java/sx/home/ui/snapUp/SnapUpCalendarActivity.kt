/*
 * Shows an activity calendar screen that has a titled toolbar whose back icon closes the page, and
 * it uses a course RecyclerView as the loading target.
 */
package sx.home.ui.snapUp

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import sx.common.base.BaseActivity
import sx.common.ext.initToolbar
import sx.home.R
import sx.home.vm.SnapUpViewModel

//活动日历
@Route(path = "/home/snap_up_calendar")
class SnapUpCalendarActivity : BaseActivity<SnapUpViewModel>() {
    override fun getLayoutId(): Int = R.layout.home_activity_snap_up_calendar_layout

    override fun getLoadingTargetView(): View = findViewById<RecyclerView>(R.id.course_recycler_view)

    override fun init() {
        initToolbar("活动日历") {
            onBackPressed()
        }
    }
}
