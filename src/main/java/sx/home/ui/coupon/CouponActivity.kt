/*
 * Shows the user's coupons as four swipeable pages under a tab strip, one page per coupon state,
 * with a toolbar whose right icon opens the coupon agreement. The position in couponStates ties
 * everything together: the pager adapter uses it to build each page's fragment with that state,
 * and the tab layout uses the same list for its titles. The pager's adapter is set before
 * tab_layout.init links the tabs to it.
 */
package sx.home.ui.coupon

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.home_activity_mine_coupon_layout.*
import sx.base.BaseViewModel
import app.base.ext.getContextColor
import app.base.ext.init
import sx.common.Agreement
import sx.common.CouponState
import sx.common.base.BaseActivity
import sx.common.ext.initToolbar
import sx.common.ext.navigate
import sx.common.ext.navigateToFragment
import sx.home.R

@Route(path = "/home/coupon")
class CouponActivity : BaseActivity<BaseViewModel>() {

    /**
     * Order here fixes the page order and the tab order, since both index into this one list.
     */
    val couponStates = listOf(
        CouponState.RECEIVED,
        CouponState.USED,
        CouponState.EXPIRED,
        CouponState.PENDING
    )

    override fun getLayoutId(): Int = R.layout.home_activity_mine_coupon_layout

    override fun init() {

        initToolbar(
            title = "我的优惠劵",
            rightIconRes = R.mipmap.icon_question_mark,
            onRightClick = { navigate("/login/agreement") { withSerializable("agreement", Agreement.COUPON) } },
            onNavigationClick = { onBackPressed() }
        )

        view_pager?.apply {
            // With four pages, a limit of 3 lets every page stay alive on either side of the
            // current one, so switching tabs does not rebuild them.
            this.offscreenPageLimit = 3
            adapter = object : FragmentStateAdapter(this@CouponActivity) {
                override fun getItemCount(): Int = couponStates.size
                // Each position gets a new routed fragment carrying couponStates[position] under
                // "coupon_state" so the page knows which state to show.
                override fun createFragment(position: Int): Fragment = navigateToFragment("/home/fragment_coupon") {
                    withSerializable("coupon_state", couponStates[position])
                }
            }
        }

        tab_layout.init(
            vp = view_pager,
            titles = couponStates,
            selectedTextColor = getContextColor(R.color.colorPrimary)
        ) { it.label }


    }

}
