/*
 * Holds a video's play URL and start time; only playUrl may be null or omitted.
 */
package sx.common.bean.video

data class SxVideo (
    val playUrl: String? = null,
    val fileStartTime: String,
    val x: Float,
    val y: Float,
)
