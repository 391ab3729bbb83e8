/*
 * Shows a placeholder row whose description and button label come from one of two text pairs
 * picked by requireLogin. The button forwards taps to the optional clickAction through a 500 ms
 * repeat-click gate.
 */
package sx.home.adapter.classify

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.lastTime
import sx.common.ext.requireLogin
import sx.home.R

class EmptyItemViewBinder( private val clickAction:(() -> Unit)?): ItemViewBinder<EmptyItemViewBinder.Data, EmptyItemViewBinder.Holder>() {
    /**
     * id is the only property, so every Data built with the default id equals every other.
     */
    data class Data(private val id:Int = 0)

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val description: TextView = itemView.findViewById(R.id.tv_description)
        val jumpView: TextView = itemView.findViewById(R.id.tv_jump)
    }

    override fun onBindViewHolder(holder: Holder, item: Data) {
        // Each branch sets both labels, which keeps the description and the button text paired on
        // a reused holder.
        requireLogin({
            holder.description.text = "您还没有登陆"
            holder.jumpView.text = "立即登陆"
        },{
            holder.description.text = "暂无推荐内容"
            holder.jumpView.text = "设置兴趣课程"
        })


        holder.jumpView.setOnClickListener { view ->
            // ignore clicks within 500 ms of the last accepted one
            val currentTimeMillis = System.currentTimeMillis()
            val elapsed = currentTimeMillis - lastTime
            // A lastTime of zero means there was no earlier tap. With lastTime 1000, a tap at 1300
            // is dropped, and a tap at 1500 runs and stores 1500.
            if (lastTime == 0L || elapsed >= 500L) {
                lastTime = currentTimeMillis
                clickAction?.invoke()
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.base_layout_empty_jump, parent, false))
    }
}
