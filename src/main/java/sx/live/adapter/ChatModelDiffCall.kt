package sx.live.adapter

import androidx.recyclerview.widget.DiffUtil
import sx.chat.ChatModel
import sx.common.bean.video.SxChatModel

/** Diffs two live chat lists: the same sender and time is the same message. */
class ChatModelDiffCall(private val old: List<Any>, private val new: List<ChatModel>) : DiffUtil.Callback() {
    override fun getOldListSize() = old.size
    override fun getNewListSize() = new.size
    override fun areItemsTheSame(o: Int, n: Int) = (old[o] as? ChatModel)?.let {
        it.userId == new[n].userId && it.createTime == new[n].createTime && it.type == new[n].type
    } ?: false
    override fun areContentsTheSame(o: Int, n: Int) = old[o] == new[n]
}

/** Diffs two replay chat lists: the same sender and time is the same message. */
class SxChatModelDiffCall(private val old: List<Any>, private val new: List<SxChatModel>) : DiffUtil.Callback() {
    override fun getOldListSize() = old.size
    override fun getNewListSize() = new.size
    override fun areItemsTheSame(o: Int, n: Int) = (old[o] as? SxChatModel)?.let {
        it.sendFrom == new[n].sendFrom && it.createTime == new[n].createTime
    } ?: false
    override fun areContentsTheSame(o: Int, n: Int) = old[o] == new[n]
}
