package sx.common.bean.requestBody

/**
 * @property roomNumber String?
 */
data class SxSignatureBody(
    val roomNumber: String?
)
