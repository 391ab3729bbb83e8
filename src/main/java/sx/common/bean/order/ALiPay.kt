package sx.common.bean.order

/**
 * @Description 支付宝支付信息
 */
class ALiPay(val formStr: String)
