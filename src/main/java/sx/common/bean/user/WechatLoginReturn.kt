/*
 * Carries the bind status, the openId and an optional User that defaults to null.
 */
package sx.common.bean.user

data class WechatLoginReturn(val isBind: Int,//是否绑定微信
                             val openId: String,//微信openId
                             val currentMember: User? = null//当前用户信息
)
