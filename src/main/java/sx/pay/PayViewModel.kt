/*
 * Drives a course purchase: it creates an order, then a payment for that order, and publishes each
 * outcome through LiveData for the UI. createOrderInfo must run first, because its success
 * callback hands the returned order to createPayInfo, which stamps the pay type and payment info
 * onto it before posting to orderInfoData. Selecting a coupon feeds realPriceData, and an
 * unclaimed coupon is claimed before it is priced. aliPay runs the Alipay SDK off the main thread
 * and reports the outcome through AppGlobal, while syncPay posts the server's payment result to
 * payResultData.
 */
package sx.pay

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sx.base.BaseViewModel
import sx.common.AppGlobal
import sx.common.CouponState
import sx.common.PayType
import sx.common.bean.goods.CouponBean
import sx.common.bean.order.GoodsOrderInfo
import sx.common.bean.requestBody.CalculateActAmountBody
import sx.common.bean.requestBody.CreateOrderBody
import sx.common.bean.requestBody.PayBody
import sx.common.bean.requestBody.PayResultBody
import sx.common.ext.markReceived
import sx.common.ext.parseAliPayResult
import sx.common.net.apiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState
import sx.net.ext.requestWithCallbacks

/**
 * Pay - 支付 ViewModel
 */
class PayViewModel : BaseViewModel() {

    /**
     * Carries failures from both order creation and payment creation, but success only once
     * payment info is attached to the order.
     */
    val orderInfoData by lazy { MutableLiveData<ResultState<GoodsOrderInfo>>() }

    /**
     * Pairs the chosen coupon with its computed price, so the UI knows which coupon the price
     * belongs to.
     */
    val realPriceData by lazy { MutableLiveData<ResultState<Pair<CouponBean, Float>>>() }

    /**
     * 支付结果
     */
    val payResultData by lazy { MutableLiveData<ResultState<GoodsOrderInfo>>() }

    /**
     * Mutates the passed order in place and posts that same object as the success value.
     */
    private fun createPayInfo(goodsOrderInfo: GoodsOrderInfo, type: PayType) {
        requestWithCallbacks({ apiService.createPay(PayBody(goodsOrderInfo.orderSn, type.index)) }, {
            goodsOrderInfo.apply {
                payType = type.index
                payInfo = it
            }
            orderInfoData.value = ResultState.Success(goodsOrderInfo)
        }, {
            orderInfoData.value = ResultState.Error(it)
        })
    }

    //请求实际价格
    private fun requestRealPrice(courseNo: String, coupon: CouponBean) {
        requestWithCallbacks({ apiService.calculateActAmount(CalculateActAmountBody(courseNo, coupon.couponNo)) }, {
            realPriceData.value = ResultState.Success(Pair(coupon, it))
        }, {
            realPriceData.value = ResultState.Error(it)
        })
    }

    fun aliPay(activity: Activity, orderInfo: String) {
        viewModelScope.launch {
            runCatching {
                //必须异步调用
                withContext(Dispatchers.IO) {
                    val task = PayTask(activity)
                    task.payV2(orderInfo, true)
                }
            }.onSuccess { result ->
                val status = result.parseAliPayResult()
                // Only the result status "9000" posts true; any other status, and any exception
                // from the SDK call, posts false.
                AppGlobal.postLoginState(status.resultStatus == "9000")
            }.onFailure {
                AppGlobal.postLoginState(false)
            }
        }
    }

    /**
     * 生成订单
     * @param courseNo 课程编号
     * @param couponNo 优惠成编号
     * @param totalAmount 总金额
     * @param type 支付类型
     */
    fun createOrderInfo(courseNo: String, couponNo: String?, totalAmount: Float, type: PayType) {
        requestWithCallbacks({ apiService.createOrder(CreateOrderBody(courseNo, couponNo, totalAmount)) }, {
            // A null order from the server ends the chain silently, and nothing is posted to
            // orderInfoData.
            it?.let { info -> createPayInfo(info, type) }
        }, {
            orderInfoData.value = ResultState.Error(it)
        })
    }

    /**
     * 选择优惠卷后获取实际支付价格
     * @param courseNo 课程编号
     * @param coupon 优惠卷
     */
    fun requestRealPriceAfterSelectCoupon(courseNo: String, coupon: CouponBean) {
        // An already-received coupon skips the claim request and goes straight to pricing.
        if (coupon.couponState == CouponState.RECEIVED) {
            requestRealPrice(courseNo, coupon)
        } else {
            // 未领取的优惠卷先领取，再计算价格
            requestWithCallbacks({ apiService.receiveCoupon(coupon.couponNo) }, {
                // Marks the coupon object locally, so choosing the same object again skips the
                // claim call.
                coupon.markReceived()
                requestRealPrice(courseNo, coupon)
            }, {
                realPriceData.value = ResultState.Error(it)
            })
        }
    }

    fun syncPay(paySn: String) {
        // requestToState posts the loading, success or error state straight into payResultData.
        requestToState({ apiService.syncPay(PayResultBody(paySn)) }, payResultData)
    }
}
