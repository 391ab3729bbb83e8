/*
 * Request body pairing a course number with an integer type value.
 */
package sx.common.bean.requestBody

data class CollectStateBody(val courseNo: String, val type: Int)
