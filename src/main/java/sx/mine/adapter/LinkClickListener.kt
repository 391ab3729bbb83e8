package sx.mine.adapter

import android.view.View
import app.base.ext.getLastTime
import app.base.ext.setLastTime
import sx.common.bean.MessageInfo
import sx.common.ext.openLink

class LinkClickListener(
    private val delay: Long,
    private val info: MessageInfo
):View.OnClickListener {
    /**
     * Same throttle rule as the row click: first click, or at least delay ms since the last
     * recorded click.
     */
    override fun onClick(view: View) {
        val current = System.currentTimeMillis()
        val diff = current - getLastTime()
        if (getLastTime() == 0L || diff >= delay) {
            setLastTime(current)

            // Arguments mirror the canOpen check in MessageItemViewBinder, so this is only
            // reachable when the link row is visible.
            openLink(
                linkTypeMenu = info.linkTypeMenu,
                linkAppPageMenu = info.linkAppPageMenu,
                linkSubjectMenuIds = info.labelIdList,
                externalLink = info.externalLink,
                linkTitle = info.linkTitle,
                linkCourseNo = info.linkCourseNo,
                null
            )
        }
    }
}
