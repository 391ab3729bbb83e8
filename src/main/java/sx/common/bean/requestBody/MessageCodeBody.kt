/*
 * Holds a phone number, an integer type and an optional code that defaults to null.
 */
package sx.common.bean.requestBody

data class MessageCodeBody(val cellPhone: String, val type: Int, val code: String? = null) {

}
