package sx.common.bean.requestBody

/**
 * 修改消息阅读状态入参
 * @param messageNo MutableList<String> 消息编号列表
 */
data class MessageStateChangeBody(
    val messageNo: MutableList<String>
)
