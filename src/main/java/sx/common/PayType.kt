/*
 * Payment methods with numeric indexes: WX is 1, ZFB is 2.
 */
package sx.common

/**
 *支付方式
 *
 */
enum class PayType(val index: Int) {
    WX(1),
    ZFB(2),
}
