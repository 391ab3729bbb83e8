/*
 * Binds a name-and-icon Data entry to one row of the mine menu. It attaches a
 * MineItemClickListener, which chooses where to navigate from the entry's name.
 */
package sx.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import sx.mine.R

class MineItemBinder :
    ItemViewBinder<MineItemBinder.Data, MineItemBinder.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: Data) {
        holder.iconView.setImageResource(item.icon)
        holder.titleView.text = item.name

        // Navigation works only if name exactly matches one of the labels in
        // MineItemClickListener; any other name makes the row do nothing on tap.
        holder.itemView.setOnClickListener(MineItemClickListener(500,item))
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): Holder {
        val view = inflater.inflate(
            R.layout.mine_item_layout,
            parent,
            false
        )
        return Holder(view)
    }

    inner class Holder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView =
            itemView.findViewById(R.id.iv_icon)
        val titleView: TextView =
            itemView.findViewById(R.id.tv_title)
    }

    /**
     * icon must be a drawable resource id, because it goes straight to setImageResource.
     */
    data class Data(
        val name: String,
        @DrawableRes val icon: Int
    )
}
