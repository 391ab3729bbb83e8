package sx.common.bean.requestBody

/**
 * 直播回放聊天列表
 */
data class SxReplayChatBody(
    val roomNumber: String,
    val pageNum: Int = 1,
    val pageSize: Int = Int.MAX_VALUE
)
