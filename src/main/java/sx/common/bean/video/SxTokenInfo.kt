/*
 * Holds a token with user profile fields, all nullable and null by default.
 */
package sx.common.bean.video

data class SxTokenInfo (
    val id: String? = null,
    val cellphone: String? = null,
    val flowNo: String? = null,
    val nickName: String? = null,
    val headImgUrl: String? = null,
    val token: String? = null,
)
