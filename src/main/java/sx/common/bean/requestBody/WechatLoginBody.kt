/*
 * Single-field payload carrying a non-null code string.
 */
package sx.common.bean.requestBody

data class WechatLoginBody(val code: String)
