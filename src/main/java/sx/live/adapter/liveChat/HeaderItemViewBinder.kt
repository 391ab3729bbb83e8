/*
 * Binds a chat message to an ImageView inflated from live_item_header_layout and loads the
 * message's avatarUrl into it; no other field is shown.
 */
package sx.live.adapter.liveChat

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import sx.chat.ChatModel
import sx.common.ext.loadImage
import sx.live.R

/** A guest's avatar in the live room's header. */
class HeaderItemViewBinder : ItemViewBinder<ChatModel, HeaderItemViewBinder.Holder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.live_item_header_layout, parent, false) as ImageView)
    }

    override fun onBindViewHolder(holder: Holder, item: ChatModel) {
        // Runs on every bind, so a recycled holder is reloaded with this item's avatar.
        holder.avatarView.loadImage(item.avatarUrl)
    }

    inner class Holder(val avatarView: ImageView) : RecyclerView.ViewHolder(avatarView)
}
