/*
 * Holds an avatar, nickname and image URL, each nullable and null by default.
 */
package sx.common.bean.video

data class SxTopInfo (
    val avatarUrl: String? = null,
    val nickName: String? = null,
    val imageUrl: String? = null,
)
