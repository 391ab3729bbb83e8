/*
 * Verification-code purposes, each with a numeric index from 1 to 5.
 */
package sx.common

/**
 *验证码类型
 */
enum class CaptchaType(val index: Int) {
    LOGIN(1),
    REGISTER(2),
    FORGET_PSW(3),
    RESET_PHONE(4),
    BIND_PHONE(5)
    ;
}
