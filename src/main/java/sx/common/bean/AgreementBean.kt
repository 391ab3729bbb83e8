/*
 * Holds an agreement's name and content as two non-null strings.
 */
package sx.common.bean

data class AgreementBean(
        //协议名称
        val agreementName: String,
        //协议内容
        val agreementContent: String
)
