/*
 * App pages a quick link can open, numbered 1 to 8.
 */
package sx.common

/**
 *快捷链接之跳转的页面枚举
 *
 */
enum class LinkAppPage(private val index:Int) {

    /**课程分类*/
    CLASSIFY(1),

    /**我的学习*/
    STUDY(2),

    /**我的*/
    MINE(3),

    /**领取优惠券*/
    COUPON_RECEIVE(4),

    /**秒杀列表*/
    SNAP_UP(5),

    /**我的优惠券*/
    COUPON_MINE(6),

    /**浏览历史*/
    HISTORY(7),

    /**消息通知*/
    MSG(8);

    companion object {
        /**
         * Matches literal codes, not the index field; 1 to 7 map directly, and 8 or any unknown
         * code such as 0 or 99 yields MSG.
         */
        fun fromCode(value: Int): LinkAppPage {
            return when (value) {
                1 -> CLASSIFY
                2 -> STUDY
                3 -> MINE
                4 -> COUPON_RECEIVE
                5 -> SNAP_UP
                6 -> COUPON_MINE
                7 -> HISTORY
                else -> MSG
            }
        }
    }
}
