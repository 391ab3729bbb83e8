/*
 * Sets CouponReceiveActivity.courseNo from the "course_no" string extra, keeping the current value
 * when the intent lacks it.
 */
package sx.home.ui.coupon

import com.alibaba.android.arouter.facade.template.ISyringe

public class `CouponReceiveActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: CouponReceiveActivity = target as CouponReceiveActivity
    substitute.courseNo = substitute.intent.getStringExtra("course_no") ?: substitute.courseNo
  }
}
