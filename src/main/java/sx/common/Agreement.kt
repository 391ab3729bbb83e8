/*
 * Agreement kinds, each paired with a Chinese description string.
 */
package sx.common

/**
 *协议枚举
 *
 */
enum class Agreement(val description: String) {
    COUPON("优惠券使用说明"),
    UNREGISTER("Example用户注销协议"),
    PRIVACY("隐私政策"),
    SERVICE("用户服务协议")
}
