/*
 * Opens a message's url as a photo, and ignores taps that come within interval milliseconds of the
 * previous accepted tap.
 */
package sx.baiJia.adapter

import android.view.View
import com.baijiayun.livecore.models.imodels.IMessageModel
import app.base.ext.lastTime
import sx.common.ext.showPhoto

/**
 * 带间隔控制的点击监听器，点击后打开消息的 url
 * @param interval 点击间隔（毫秒）
 * @param message 被点击的消息
 */
class ThrottledClickListener(
    private val interval: Long, // 点击间隔（毫秒）
    private val message: IMessageModel // 被点击的消息
) : View.OnClickListener {

    override fun onClick(v: View) {
        // 获取当前系统时间
        val currentTime = System.currentTimeMillis()

        // 检查时间间隔
        if (lastTime == 0L || currentTime - lastTime >= interval) {
            // 满足间隔时间，记录点击时间并打开消息的 url
             lastTime = currentTime
            message.url?.takeIf { u->u.isNotEmpty() }?.let {
                it.showPhoto(v.context)
            }
        }
    }
}
