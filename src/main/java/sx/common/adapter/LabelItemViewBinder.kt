/*
 * A generic delegate that shows any item type in a plain TextView created in code. All text and
 * styling are left to the onBind lambda, which runs with the TextView as receiver on every bind.
 */
package sx.common.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate

class LabelItemViewBinder<T>(
    private val onBind: TextView.(T) -> Unit
) : ItemViewDelegate<T, LabelItemViewBinder.Holder>() {

    class Holder(val content: TextView) : RecyclerView.ViewHolder(content)

    override fun onBindViewHolder(holder: Holder, item: T) {
        onBind(holder.content, item)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): Holder {
        return Holder(TextView(context))
    }
}
