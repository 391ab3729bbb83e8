/*
 * Holds a signature with its app, user, time and domain; none may be null.
 */
package sx.common.bean.video

data class SxSignature (
    val appId: String,
    val userId: String,
    val ctime: Long,
    val signature: String,
    val domain: String,
)
