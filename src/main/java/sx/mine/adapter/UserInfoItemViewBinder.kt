/*
 * Binds the profile header row, filling the avatar, message icon, name, id and signature from
 * AppCache every time it is bound. requireLogin chooses between a block that hides the id and
 * signature and a block that shows the cached user fields. Taps on the message icon and on the row
 * go through the shared lastTime throttle before navigating.
 */
package sx.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.show
import sx.common.ext.loadImage
import sx.common.ext.navigate
import sx.common.ext.requireLogin
import sx.common.util.AppCache
import sx.mine.R

class UserInfoItemViewBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // The item must be a Number and the holder must be this binder's Holder, otherwise the
        // casts throw. The number is passed on as position, but bind never reads it.
        bind(holder as Holder, (item as Number).toInt())
    }

    fun bind(holder: Holder, position: Int) {
        // The unread flag is read only at bind time, so the icon changes only when the row is
        // bound again.
        if (AppCache.haveUnreadMessages) {
            holder.msgIconView.setImageResource(R.mipmap.icon_message_notice)
        } else {
            holder.msgIconView.setImageResource(R.mipmap.icon_message)
        }
        holder.avatarView.loadImage(AppCache.iconUrl)
        // The first block runs in the logged-out case, and the trailing block fills the user
        // fields.
        requireLogin({
            holder.nameView.text = "未登录"
            holder.idView.hide()
            holder.signView.hide()
        }) {
            holder.nameView.text = AppCache.userName
            holder.idView.text = AppCache.userId
            holder.idView.show()
            val sign = AppCache.signature
            // A null or empty signature hides the view rather than showing a blank line.
            if (sign.isNullOrEmpty()) {
                holder.signView.hide()
            } else {
                holder.signView.show()
                holder.signView.text = sign
            }
        }
        // msg icon
        holder.msgIconView.setOnClickListener {
            // 与上次点击间隔不足 500ms 时忽略
            val currentTimeMillis = System.currentTimeMillis()
            if (lastTime == 0L || currentTimeMillis - lastTime >= 500L) {
                lastTime = currentTimeMillis
                navigate("/mine/messages")
            }
        }
        holder.itemView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (lastTime == 0L || currentTimeMillis - lastTime >= 500L) {
                lastTime = currentTimeMillis
                navigate("/mine/user_info")
            }
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): Holder {
        val root = inflater.inflate(R.layout.mine_item_user_info_layout, parent, false)
        return Holder(root)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.iv_head)
        val msgIconView: ImageView = itemView.findViewById(R.id.iv_msg)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val idView: TextView = itemView.findViewById(R.id.tv_id)
        val signView: TextView = itemView.findViewById(R.id.tv_sign)
    }
}
