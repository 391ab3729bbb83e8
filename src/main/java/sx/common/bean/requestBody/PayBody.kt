package sx.common.bean.requestBody

/**
 * 支付信息
 * @Name  PayBody
 * @param orderSn String 订单号
 * @param payType Int 支付类型 1.微信 2.苹果内购
 */
data class PayBody(
    val orderSn: String,
    val payType: Int
)
