/*
 * Request body naming a course; couponNo is optional and defaults to null.
 */
package sx.common.bean.requestBody

data class CalculateActAmountBody(val courseNo: String, val couponNo: String? = null)
