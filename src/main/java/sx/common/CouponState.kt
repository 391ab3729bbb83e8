/*
 * Coupon states with indexes 1 to 4; each constant overrides label with its own Chinese text.
 */
package sx.common

/**
 *优惠券使用的状态枚举
 *
 */
enum class CouponState(val index: Int) {
    /**已领取-待使用*/
    RECEIVED(1) {
        override val label: String
            get() = "待使用"
    },

    /***已使用*/
    USED(2) {
        override val label: String
            get() = "已使用"
    },

    /**已过期*/
    EXPIRED(3) {
        override val label: String
            get() = "已过期"
    },

    /**待领取*/
    PENDING(4) {
        override val label: String
            get() = "待领取"
    };

    abstract val label: String

    companion object {
        /**
         * Maps 1, 2 and 3 to their states; 4, 0, any other number and null all give PENDING.
         */
        fun fromIndex(index: Int?): CouponState {
            return when (index) {
                1 -> RECEIVED
                2 -> USED
                3 -> EXPIRED
                else -> PENDING
            }
        }
    }
}
