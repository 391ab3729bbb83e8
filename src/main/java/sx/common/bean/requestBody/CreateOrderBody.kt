/*
 * Order request with a course number, a required actAmount and an optional couponNo.
 */
package sx.common.bean.requestBody

data class CreateOrderBody(val courseNo: String,
                           val couponNo:String?=null,
                           val actAmount:Float)
