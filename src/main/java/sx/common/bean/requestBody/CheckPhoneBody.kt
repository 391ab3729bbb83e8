/*
 * Single-field request body carrying only the phone number to check.
 */
package sx.common.bean.requestBody

data class CheckPhoneBody(val phone: String)
