/*
 * Sets CouponDetailActivity.coupon from the "coupon" parcelable extra, keeping the current value
 * when the intent lacks it.
 */
package sx.home.ui.coupon

import com.alibaba.android.arouter.facade.template.ISyringe

public class `CouponDetailActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: CouponDetailActivity = target as CouponDetailActivity
    substitute.coupon = substitute.intent.getParcelableExtra("coupon") ?: substitute.coupon
  }
}
