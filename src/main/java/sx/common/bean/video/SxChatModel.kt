/*
 * Models one chat message with sender details and derives display text and an image address from
 * message.
 */
package sx.common.bean.video

import app.base.ext.trimPrefix
import app.base.ext.trimSuffix

data class SxChatModel(
    var createTime: String,
    var messageType: String,
    var message: String? = null, // 消息
    var avatarUrlFrom: String? = null,
    var sendFrom: String? = null,
    var nameFrom: String? = null,
    var remarkNameFrom: String? = null,
    var flag: Int = 0
) {
    /**
     * Declared outside the constructor, so time is left out of equals, hashCode and copy.
     */
    var time: Long = 0
    val content: String?
        get() = message?.trimPrefix("\n")?.trimSuffix("\n")
    val imageUrl: String?
        get() = if (messageType == "USER_SEND_IMG")
            /**
             * Only these exact tag fragments are removed; other markup stays in the result.
             */
            message?.replace("<img src=\"", "")?.replace("\" alt=\"img\" />", "")
        else null
}
