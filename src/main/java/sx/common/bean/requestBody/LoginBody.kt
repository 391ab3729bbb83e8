/*
 * Data holder pairing a required username and password string.
 */
package sx.common.bean.requestBody

data class LoginBody(val username: String, val password: String) {
}
