/*
 * Displays one message passed in through the route extras and offers a link button when the
 * message's link fields can be opened. init injects messageInfo first, then fills the views from
 * it. If the message is unread, init asks MessageViewModel to mark it read. Taps on the link are
 * throttled, so a quick second tap within 500 ms does not open it again.
 */
package sx.mine.ui

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.mine_activity_message_detail_layout.*
import com.alibaba.android.arouter.launcher.ARouter
import app.base.ext.Format
import app.base.ext.formatMillis
import app.base.ext.lastTime
import app.base.ext.setupScrollView
import app.base.ext.setVisibleOrGone
import sx.common.base.BaseActivity
import sx.common.bean.MessageInfo
import sx.common.ext.canOpen
import sx.common.ext.initToolbar
import sx.common.ext.openLink
import sx.mine.R
import sx.mine.vm.MessageViewModel

@Route(path = "/mine/messages_detail")
class MessageDetailActivity : BaseActivity<MessageViewModel>() {
    /**
     * Filled by ARouter.inject from the "message_info" extra; it stays null when the extra is
     * missing.
     */
    @Autowired(name = "message_info")
    @JvmField
    var messageInfo: MessageInfo? = null

    override fun getLayoutId(): Int = R.layout.mine_activity_message_detail_layout

    override fun init() {
        // Must run before messageInfo is read below, or every view would stay empty.
        ARouter.getInstance().inject(this)
        initToolbar(title = "消息详情", onNavigationClick = { onBackPressed() })
        scroll_view.setupScrollView()
        // With no message, the title, date, content and link are not filled and no read state is
        // changed.
        messageInfo?.let {
            tv_title.text = it.title
            // timeStamp is in milliseconds and is formatted with the DATE_PATTERN_SS pattern.
            tv_date.text = it.timeStamp.formatMillis(Format.DATE_PATTERN_SS)
            tv_content.text = it.content
            tv_jump_title.text = it.linkTitle
            jump_container.setOnClickListener(ThrottleClickListener(500, it))
            // The link container is shown only when canOpen returns true for these link fields,
            // otherwise it is gone.
            jump_container.setVisibleOrGone(
                it.linkTypeMenu.canOpen(
                    it.linkAppPageMenu,
                    it.externalLink,
                    it.linkCourseNo,
                    null
                )
            )
            // Marked read only once, so reopening an already read message sends no request.
            if (!it.isRead) {
                //标记已读
                viewModel.changeReadState(listOf(it.messageNo))
            }
        }
    }

    /**
     * Opens the message's link on click, ignoring clicks that come too soon after the last
     * accepted one.
     */
    class ThrottleClickListener(private val interval: Long, private val info: MessageInfo) :
        View.OnClickListener {
        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            // The interval check reads the imported lastTime value. With interval 500, a click at
            // 1000 ms passes, one at 1300 ms is ignored (300 < 500), and one at 1600 ms passes
            // again.
            if (lastTime == 0L || currentTime - lastTime >= interval) {
                // Recorded before opening, so the throttle window starts from this accepted click.
                lastTime = currentTime
                info?.let {
                    it.linkTypeMenu.openLink(
                        it.linkAppPageMenu,
                        it.labelIdList,
                        it.externalLink,
                        it.linkTitle,
                        it.linkCourseNo,
                        null
                    )
                }
            }
        }
    }
}
