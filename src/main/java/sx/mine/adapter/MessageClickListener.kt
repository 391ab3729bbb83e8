/*
 * When a message is tapped, it marks the message as read, redraws its row in place, then navigates
 * to the message detail page with the message attached as a parcelable.
 */
package sx.mine.adapter

import android.view.View
import app.base.ext.lastTime
import sx.common.bean.MessageInfo
import sx.common.ext.navigate

class MessageClickListener(
    private val delay: Long,
    private val info: MessageInfo,
    private val binder: MessageItemViewBinder
):View.OnClickListener {
    override fun onClick(view: View) {
        val current = System.currentTimeMillis()
        val diff = current - lastTime
        if (lastTime == 0L || diff >= delay) {
            lastTime = current

            val readState = info.readState
            if (!info.isRead){
                // The row is changed only when the message was unread, so tapping an already-read
                // message just navigates.
                info.readState = 2

                val indexOf = binder.adapterItems.indexOf(info)
                // An item that is no longer in adapterItems gives -1, and then the redraw is
                // skipped.
                if (indexOf >= 0){
                    binder.adapter.notifyItemChanged(indexOf)
                }
            }



            // the detail page gets the read state from before this click
            navigate("/mine/messages_detail") {
                // copy leaves info itself at its new readState.
                withParcelable("message_info",info.copy(readState = readState))
            }
        }
    }
}
