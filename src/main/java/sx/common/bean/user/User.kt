package sx.common.bean.user

/**
 * Every field has a default, so User() builds; only userSex is non-null, defaulting to 1.
 */
data class User(
   val uid: String? = null,//用户ID
   val userName: String? = null,//用户名称
   val iconUrl: String? = null,//用户头像
   val sigenatrue: String? = null,//个人签名
   val cellphone: String? = null,//用户电话
   val userSex: Int = 1,//用户性别
   val userBirthday: String? = null,//用户生日
   val token: String? = null,
   val schoolNo: String? = null,//学校编号
   val needChangePwd: Int? = null,//是否需要重置密码
   val flowNo: String? = null//流程编号
)
