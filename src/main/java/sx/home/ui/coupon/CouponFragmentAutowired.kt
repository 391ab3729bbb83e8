/*
 * Sets CouponFragment.couponState from its arguments when ARouter injects the fragment. The target
 * must have arguments that hold a CouponState under "coupon_state"; otherwise the non-null
 * assertion or the cast throws.
 */
package sx.home.ui.coupon

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import sx.common.CouponState

class `CouponFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    
    @Suppress("DEPRECATION")
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance()
            .navigation(SerializationService::class.java)
        target as CouponFragment
        target.couponState = target.arguments!!.getSerializable("coupon_state") as CouponState
    }
}
