/*
 * Claims coupons and loads coupon lists, publishing each outcome as a ResultState through
 * LiveData; both list requests write into the same couponsData, so observers see whichever
 * finished last.
 */
package sx.home.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.CouponState
import sx.common.bean.goods.CouponBean
import sx.common.net.apiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState
import sx.net.ext.requestWithCallbacks

class CouponViewModel : BaseViewModel() {
    /**
     * 请求优惠券失败/成功的回调
     */
    val receiveCouponData: MutableLiveData<ResultState<String>> by lazy { MutableLiveData() }

    /**
     * 优惠券列表
     */
    val couponsData: MutableLiveData<ResultState<List<CouponBean>>> by lazy { MutableLiveData() }

    /**
     * 请求优惠券
     */
    fun receiveCoupon(couponNo: String) {
        // Success posts the couponNo passed in rather than response data, letting observers tell
        // which coupon was claimed.
        requestWithCallbacks(
            request = { apiService.receiveCoupon(couponNo) },
            onSuccess = {
                receiveCouponData.value = ResultState.Success(couponNo)
            },
            onError = {
                receiveCouponData.value = ResultState.Error(it)
            }
        )
    }

    fun requestCoupons(courseNo: String?) {
        requestToState(request = { apiService.couponList(courseNo) }, couponsData)
    }

    /**
     * Sends type.index as the list selector; results replace those of requestCoupons.
     */
    fun requestCouponsByType(type: CouponState) {
        requestToState(request = { apiService.myCouponList(type.index) }, couponsData)
    }
}
