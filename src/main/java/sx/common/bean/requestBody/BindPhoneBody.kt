/*
 * Immutable request body pairing a phone number and openId with a code.
 */
package sx.common.bean.requestBody

data class BindPhoneBody(val phone: String, val openId: String, val code: String)
