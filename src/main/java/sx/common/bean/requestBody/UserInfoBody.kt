/*
 * Mutable, reusable payload whose fields stay null until assigned.
 */
package sx.common.bean.requestBody

data class UserInfoBody(
    var userName: String? = null,
    var userSex: Int? = null,
    var userBirthday: String? = null,
    var sigenatrue: String? = null,
    var iconUrl: String? = null
) {
    /**
     * Nulls all five fields so a reused instance carries no stale values into the next request.
     */
    fun clear() {
        userName = null
        userSex = null
        userBirthday = null
        sigenatrue = null
        iconUrl = null
    }
}
