/*
 * Opens the destination described by a message's link fields when its jump area is tapped. Like
 * the other listeners here, it is throttled by the shared lastTime.
 */
package sx.mine.adapter

import android.view.View
import app.base.ext.lastTime
import sx.common.bean.MessageInfo
import sx.common.ext.openLink

class LinkClickListener(
    private val delay: Long,
    private val info: MessageInfo
):View.OnClickListener {
    override fun onClick(view: View) {
        val current = System.currentTimeMillis()
        val diff = current - lastTime
        if (lastTime == 0L || diff >= delay) {
            lastTime = current

            // Whether this area is visible at all is decided earlier, by canOpen in
            // MessageItemViewBinder, from the same link fields.
            info.linkTypeMenu.openLink(
                info.linkAppPageMenu,
                info.labelIdList,
                info.externalLink,
                info.linkTitle,
                info.linkCourseNo,
                null
            )
        }
    }
}
