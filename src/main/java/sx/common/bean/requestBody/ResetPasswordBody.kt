package sx.common.bean.requestBody

/**
 * 修改密码入参bean
 * @param cellPhone String 手机号
 * @param oldPassword String 现在的密码
 * @param password String 将要修改的密码
 */
data class ResetPasswordBody(
    val cellPhone: String,
    val oldPassword: String,
    val password: String
)
