/*
 * Immutable request payload with four fields, all nullable, so any may be omitted.
 */
package sx.common.bean.requestBody

data class SxTokenBody(
    val flowNo: String?,
    val cellphone: String?,
    val headImgUrl: String?,
    val nickName: String?
)
