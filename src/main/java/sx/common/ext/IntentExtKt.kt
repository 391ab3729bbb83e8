package sx.common.ext

import android.content.Intent

/**
 * extras 中 to_message 为 true 时跳转到消息页
 */
fun Intent.openMessagesIfRequested() {
    // Missing extras, or a missing key, count as false.
    if (this.extras?.getBoolean("to_message") == true) {
        navigate("/mine/messages")
    }
}
