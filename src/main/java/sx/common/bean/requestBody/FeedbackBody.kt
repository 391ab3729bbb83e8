package sx.common.bean.requestBody

/**
 * 反馈意见入参模型
 */
data class FeedbackBody(
    val type: Int,
    val content: String,
    val logUrl: String?,
    val imgUrls: List<String>? = null
)
