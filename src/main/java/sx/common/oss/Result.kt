/*
 * Holds a numeric code, an optional message and an optional string value.
 */
package sx.common.oss

data class Result(val code: Int, val message: String?, val get: String? = null)
