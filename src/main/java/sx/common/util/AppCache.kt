/*
 * Keeps the logged-in user's profile, login flags and debug-time server settings in one MMKV store
 * with the ID "app". Most user fields keep an in-memory copy: the first read loads it from MMKV,
 * and the setter writes both the copy and the store. saveUser fills these fields from a User
 * object and clear resets them on logout. The flags and URLs read MMKV on every access. In debug
 * mode the URL getters prefer a stored override over BaseApp's values.
 */
package sx.common.util

import com.tencent.mmkv.MMKV
import sx.common.base.BaseApp
import sx.common.bean.user.User

/**
 * MMKV 封装类
 * 此类主要缓存userId(用户id) flowNo(客户端id) token userName(用户名) sex(性别) birthday(生日) cellphone(电话) icon(头像) signature(签名)
 */

object AppCache {

    /** mmkv */
    @JvmStatic
    val mmkv: MMKV by lazy { MMKV.mmkvWithID("app") }

    /**
     * 用户id
     */
    var userId: String? = null
        get() {
            // Once loaded, the field is returned without touching storage. A key that is missing
            // stays null and is read again on the next access.
            if (field == null) field = mmkv.decodeString("userId")
            return field
        }
        /**
         * The private setter means only saveUser and clear can change userId.
         */
        private set(value) {
            field = value
            mmkv.encode("userId", value)
        }


    /**
     * token
     */
    var token: String? = null
        get() {
            if (field == null) field = mmkv.decodeString("token")
            return field
        }
        private set(value) {
            field = value
            mmkv.encode("token", value)
        }

    /**
     * 用户姓名
     */
    var userName: String? = null
        get() {
            if (field == null) field = mmkv.decodeString("name")
            return field
        }
        set(value) {
            field = value
            mmkv.encode("name", value)
        }

    /**
     * 性别
     */
    var sex: Int? = null
        get() {
            // decodeInt returns a plain Int, so after the first read this field is never null,
            // even when the key was never written.
            if (field == null) field = mmkv.decodeInt("sex")
            return field
        }
        set(value) {
            field = value
            // A null sex is stored as 0, so after clear the next fresh load reads 0 rather than
            // null.
            mmkv.encode("sex", value ?: 0)
        }

    /**
     * 手机
     */
    var cellphone: String? = null
        get() {
            if (field == null) field = mmkv.decodeString("phone")
            return field
        }
        set(value) {
            field = value
            mmkv.encode("phone", value)
        }

    /**
     * 签名
     */
    var signature: String? = null
        get() {
            if (field == null) field = mmkv.decodeString("signature")
            return field
        }
        set(value) {
            field = value
            mmkv.encode("signature", value)
        }

    /**
     * 生日
     */
    var birthday: String? = null
        get() {
            if (field == null) field = mmkv.decodeString("birthday")
            return field
        }
        set(value) {
            field = value
            mmkv.encode("birthday", value)
        }

    /**
     * 头像
     */
    var iconUrl: String? = null
        get() {
            if (field == null) field = mmkv.decodeString("icon")
            return field
        }
        set(value) {
            field = value
            mmkv.encode("icon", value)
        }

    /**
     * 推送id
     */
    var pushId: String? = null
        get() {
            if (field == null) field = mmkv.decodeString("push_id")
            return field
        }
        set(value) {
            field = value
            mmkv.encode("push_id", value)
        }

    /**
     * 流水号
     */
    var flowNo: String? = null
        get() {
            if (field == null) field = mmkv.decodeString("flow_no")
            return field
        }
        private set(value) {
            field = value
            mmkv.encode("flow_no", value)
        }

    /**
     * 是否登录
     */
    @JvmStatic
    val isLoggedIn: Boolean
        get() = !userId.isNullOrEmpty()

    /**
     * 保存用户信息
     */
    fun User.saveUser() {
        // Inside this extension the unqualified names on the right resolve to the User receiver's
        // own properties, which take precedence over AppCache's. That is why each target is
        // qualified with AppCache.
        AppCache.userNumber = schoolNo
        AppCache.userName = userName
        AppCache.userId = uid
        AppCache.token = token
        AppCache.birthday = userBirthday
        AppCache.sex = userSex
        AppCache.cellphone = cellphone
        AppCache.signature = sigenatrue
        AppCache.iconUrl = iconUrl
        AppCache.flowNo = flowNo
    }

    /**
     * Besides the user fields, this forces the change-password flag to true and clears the unread
     * flag. lastAccount, historySearch, isFirst, the agreement and Wi-Fi flags and the URL
     * overrides are left as they are.
     */
    fun clear() {
        userNumber = null
        userName = null
        userId = null
        token = null
        birthday = null
        sex = null
        cellphone = null
        signature = null
        iconUrl = null
        flowNo = null
        setNecessaryChangePwd(true)
        haveUnreadMessages = false
    }

    /**
     * 学号
     */
    var userNumber: String? = null
        /**
         * There is no custom getter, so reads return only the in-memory field set in this process;
         * the stored schoolNo value is never read back here.
         */
        private set(value) {
            field = value
            mmkv.encode("schoolNo", value)
        }

    /**
     * 历史搜索
     */
    var historySearch: String?
        get() = mmkv.decodeString("history_search")
        set(value) {
            // The whole search history is kept as a single string, written and read straight from
            // MMKV each time.
            mmkv.encode("history_search", value)
        }

    /**
     * 上次登录账号
     */
    var lastAccount: String?
        get() = mmkv.decodeString("last_account")
        set(value) {
            mmkv.encode("last_account", value)
        }


    /**
     * 是否必须修改密码(true 是, false 否)
     */
    fun setNecessaryChangePwd(value: Boolean) {
        // The flag is only written here; this object has no matching getter.
        mmkv.encode("is_necessary_change_pwd", value)
    }

    /**
     * 直播运营的id测试和正式不同获取方式不同
     */
    var liveAppId: String?
        get() {
            // In debug mode the stored value wins, then BaseApp.testLiveAppId, then an empty string;
            // otherwise the stored value is ignored. Never returns null.
            if (BaseApp.isDebugMode) return mmkv.decodeString("live_app_id") ?: BaseApp.testLiveAppId ?: ""
            return BaseApp.releaseLiveAppId ?: ""
        }
        set(value) {
            // The stored value is read back only while BaseApp.isDebugMode is true.
            mmkv.encode("live_app_id", value)
        }

    /**
     * 请求地址获取方式不同测试正式
     */
    var baseUrl: String?
        get() {
            if (BaseApp.isDebugMode) {
                // Same order as liveAppId: stored value, then BaseApp.testBaseUrl, then an empty
                // string.
                return mmkv.decodeString("base_url") ?: BaseApp.testBaseUrl ?: ""
            }
            return BaseApp.releaseBaseUrl ?: ""
        }
        set(value) {
            mmkv.encode("base_url", value)
        }


    /**
     * im和socket地址获取方式不同测试正式
     */
    var imSocketUrl: String?
        get() {
            if (BaseApp.isDebugMode) {
                // Uses the same fallback order as baseUrl, with the im_socket_url key and
                // BaseApp's IM socket values.
                return mmkv.decodeString("im_socket_url") ?: BaseApp.testImSocketUrl ?: ""
            }
            return BaseApp.releaseImSocketUrl?:""
        }
        set(value) {
            mmkv.encode("im_socket_url", value)
        }

    /**
     * 登录页面是否通过上次协议(true 是, false 否)
     */
    var isAgreementPassedForLogin: Boolean
        get() = mmkv.decodeBool("app_is_agreement_passed_for_login", false)
        set(value) {
            // Reads false when the key is missing, so the agreement counts as not yet accepted.
            mmkv.encode("app_is_agreement_passed_for_login", value)
        }

    /**
     * 是否第一次使用app(true 是, false 否)
     */
    var isFirst: Boolean
        get() = mmkv.decodeBool("app_is_first", true)
        set(value) {
            // The getter defaults to true, so the app counts as first used until false is written.
            mmkv.encode("app_is_first", value)
        }

    /**
     * 是否通知不在wifi状态下
     */
    var isNoticeForNotWifi: Boolean
        get() = mmkv.decodeBool("is_notice_for_not_wifi", false)
        set(value) {
            mmkv.encode("is_notice_for_not_wifi", value)
        }


    /**
     *是否有未读消息
     */
    var haveUnreadMessages: Boolean
        get() = mmkv.decodeBool("have_unread_messages", false)
        set(value) {
            mmkv.encode("have_unread_messages", value)
        }

}
