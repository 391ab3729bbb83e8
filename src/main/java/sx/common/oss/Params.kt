/*
 * Input for an OSS request, with mutable result and success outputs.
 */
package sx.common.oss

data class Params(
    val ossSign: OssSign,
    val node: String,
    val fileName: String,
    val filePath: String? = null,
    var result: String? = null,
    var success: Boolean = false)
