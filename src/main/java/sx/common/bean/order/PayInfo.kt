package sx.common.bean.order

/**
 * @Description 支付信息
 */
data class PayInfo(
        val orderSn: String,
        val paySn: String,
        val payAmount: Float,
        val aliPayVO: ALiPay? = null,
        val wxPayVO: WXPay? = null

)
