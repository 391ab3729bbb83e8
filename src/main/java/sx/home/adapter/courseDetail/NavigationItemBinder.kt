/*
 * Builds navigation tab cells in code, with no layout file. Each cell is a bare TextView with 13sp
 * text and equal padding on all sides. Binding sets the label, colours it black when selected and
 * gray otherwise, and attaches a throttled listener that passes the Data to func.
 */
package sx.home.adapter.courseDetail

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import app.base.ext.dpToPx

class NavigationItemBinder(private val func: (NavigationItemBinder.Data) -> Unit) :
    ItemViewDelegate<NavigationItemBinder.Data, NavigationItemBinder.Holder>() {

    /**
     * isSelected is a var so the caller can mark the active tab and rebind. The binder only reads
     * it.
     */
    data class Data(
        val content: String?, var isSelected: Boolean = false
    )

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): Holder {
        return Holder(TextView(context).apply {
            // The textSize property is in scaled pixels.
            textSize = 13f
            val padding = context.dpToPx(15)
            setPadding(padding, padding, padding, padding)
        })
    }

    override fun onBindViewHolder(holder: Holder, item: Data) {
        holder.text.setText(item.content)
        if (item.isSelected) {
            holder.text.setTextColor(Color.BLACK)
        } else {
            holder.text.setTextColor(Color.GRAY)
        }
        holder.itemView.setOnClickListener(NavigationClickListener(func, item))
    }

    inner class Holder(content: TextView) : RecyclerView.ViewHolder(content) {
        val text = content
    }
}
