/*
 * Immutable holder of seven string payment fields; as a data class it gets value equality, hashing
 * and copy.
 */
package sx.common.bean.order

data class WXPay(val sign: String,
                 val prepayId: String,
                 val partnerId: String,
                 val appId: String,
                 val packageValue: String,
                 val timeStamp: String,
                 val nonceStr: String)
