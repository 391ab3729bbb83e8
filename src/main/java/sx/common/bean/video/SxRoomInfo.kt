/*
 * Groups a room's data, nesting SxTokenInfo, SxSignature, SxTopInfo and SxVideo values.
 */
package sx.common.bean.video

/**
 * All fields have defaults, so it builds with no arguments; the var fields can be replaced after
 * construction.
 */
data class SxRoomInfo (
    var token: SxTokenInfo? = null,
    var signature: SxSignature? = null,
    val lecturerLivingSecretKey: String? = null,
    val type: Int = 1,
    val coverUrl: String? = null,
    val announcement: String? = null,
    val topInfo: String? = null,
    var userJoinNum: Int = 0,
    val cacheUpvote: Int = 0,
    val liveState: Int = 0,
    val remarkName: String? = null,
    val dutyStartTime: String? = null,
    val recordJobGetRespVO: SxVideo? = null, // 回放视频信息
    var startTime: Long = 0,
    var topImage: SxTopInfo? = null,
)
