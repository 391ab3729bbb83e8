package sx.common.bean.order

/**
 * @Description 支付宝支付返回结果
 */
data class ALiPayResult(var resultStatus: String? = null,
                        var result: String? = null,
                        var memo: String? = null)
