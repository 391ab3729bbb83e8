package sx.common.bean.requestBody

/**
 * 支付结果信息
 * @param paySn String PayBody中返回的支付订单号
 */
data class PayResultBody(
    val paySn: String
)
