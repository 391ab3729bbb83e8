/*
 * Payload with a required Int type and an optional lableNos list that defaults to null.
 */
package sx.common.bean.requestBody

data class UserLabelUpdateBody(
    val type: Int,
    val lableNos: List<String>? = null
)
