/*
 * Binds each plain string item in a MultiType RecyclerView list to one row, inflated from the
 * unregister-notice layout, by putting the string into the row's title text view.
 */
package sx.login.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.login.R

class UnregisterNoticeItemViewBinder : ItemViewBinder<String, UnregisterNoticeItemViewBinder.Holder>() {
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
    }

    /**
     * Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
     * still supplies layout params.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(
            inflater.inflate(
                R.layout.login_item_unregister_notice_layout, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: Holder, item: String) {
        holder.titleView.text = item
    }
}
