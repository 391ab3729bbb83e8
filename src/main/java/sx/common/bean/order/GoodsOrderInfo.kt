package sx.common.bean.order

/**
 * @Description 商品订单信息
 */
data class GoodsOrderInfo(
        val orderSn: String,
        val orderTime: String,
        val orderAmount: Float,//订单金额
        val actAmount: Float,//实付
        val promotionAmount: Float,//优惠金额
        val courseNo: String,
        val payStatus: Int,//支付状态
        var payType: Int,
        var payInfo: PayInfo? = null

)
