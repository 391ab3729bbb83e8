/*
 * Renders one Classify group per row as a title plus a LabelsView of its child entries, and hides
 * the labels when the group has no children. A label click reports the chosen child through
 * itemClick. It then moves the single isLast mark onto this group, clearing the mark from any
 * other Classify row in the adapter and redrawing those rows.
 */
package sx.home.adapter.classify

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import app.base.ext.hide
import app.base.ext.show
import sx.common.bean.goods.Classify
import sx.common.view.LabelsView
import sx.home.R

class ClassifyItemViewBinder(
        private val itemClick: (Classify) -> Unit
) : ItemViewBinder<Classify, ClassifyItemViewBinder.Holder>() {

    /**
     * Label text provider for setLabels: each child shows its own groupName, and the view and
     * index arguments are not used.
     */
    private fun groupNameOf(view: TextView?, index: Int, classify: Classify) = classify.groupName

    /**
     * Interceptor handed to the LabelsView; it returns the incoming isSelect flag unchanged and
     * ignores the other arguments.
     */
    private fun onSelectChange(view: TextView?, data: Any?, isSelect: Boolean, isUpdate: Boolean, position: Int): Boolean {
        return isSelect
    }

    override fun onBindViewHolder(holder: Holder, item: Classify) {
        holder.run {
            title.text = item.groupName
            val labelsView = labelsView
            if (item.childList.isNullOrEmpty()) {
                labelsView.hide()
            } else {
                labelsView.show()
                labelsView.setLabels(
                        item.childList,
                        this@ClassifyItemViewBinder::groupNameOf
                )
                labelsView.setOnSelectChangeIntercept(this@ClassifyItemViewBinder::onSelectChange)
                // Listeners are set again on every bind, so a recycled holder does not keep the
                // closure of the Classify it showed before.
                labelsView.setOnLabelClickListener { _, data: Any?, _ ->
                    // Clear the previous "last" mark on the other groups before marking this one
                    if (!item.isLast) {
                        // index is used as the adapter position for notifyItemChanged, so only
                        // rows whose flag actually flipped are redrawn.
                        adapterItems.forEachIndexed { index: Int, any: Any ->
                            if (any is Classify) {
                                if (any.isLast) {
                                    any.isLast = false
                                    adapter.notifyItemChanged(index)
                                }
                            }
                        }
                    }
                    // Expects each label's data to be a Classify from childList; any other type
                    // makes this cast throw.
                    itemClick(data as Classify)
                    // Set after the callback and without a notify, so this row is not redrawn for
                    // its own mark; the flag lets the next click on this group skip the clearing
                    // loop.
                    item.isLast = true

                }
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return inflater.inflate(R.layout.home_item_classify_child_layout, parent, false).run {
            Holder(this)
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val labelsView: LabelsView = itemView.findViewById(R.id.labels_view)
    }

}
