/*
 * Request body for logging in with a username and a code.
 */
package sx.common.bean.requestBody

data class CodeLoginBody(val username: String, val code: String)
