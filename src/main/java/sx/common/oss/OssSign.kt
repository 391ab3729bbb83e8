package sx.common.oss

/**
 * oss签名（临时凭证）, field names as the server sends them.
 */
data class OssSign(
    val oss_domain: String? = null,
    val ram_AccessKeyId: String? = null,
    val ram_AccessKeySecret: String? = null,
    val ram_SecurityToken: String? = null,
    val ram_BucketName: String? = null
)
