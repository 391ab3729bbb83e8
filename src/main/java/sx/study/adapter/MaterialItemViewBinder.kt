/*
 * Binds StudyMaterial rows showing the file name and a LoadButton fed with the item's download
 * state and progress. The binder registers itself as each button's callback and keeps the bound
 * StudyMaterial in the button's tag. onHide, onSelect and onShow cast that tag back and pass the
 * item to the optional listener, doing nothing when the listener is null.
 */
package sx.study.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import sx.common.bean.study.StudyMaterial
import sx.common.view.LoadButton
import sx.common.view.ValueCallback
import sx.study.R

/**
 * Description : 学习资料Item
 */
class MaterialItemViewBinder(
  private val listener: ValueCallback<StudyMaterial>?
) : ItemViewBinder<StudyMaterial, MaterialItemViewBinder.Holder>(), ValueCallback<LoadButton> {

  override fun onBindViewHolder(holder: Holder, item: StudyMaterial) {

    holder.titleView.text = item.fileName

    holder.loadButton.run {
      // The tag is set on every bind, so a recycled button hands back the item it now displays
      // rather than the one it first showed.
      tag = item
      this.listener = this@MaterialItemViewBinder
      state = item.downloadState
      progress = item.progress
    }
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
    val view = inflater.inflate(R.layout.study_item_material_layout, parent, false)
    return Holder(view)
  }

  override fun onHide(t: LoadButton) {
    listener?.onHide(t.tag as StudyMaterial)
  }

  override fun onSelect(t: LoadButton) {
    listener?.onSelect(t.tag as StudyMaterial)
  }

  override fun onShow(t: LoadButton) {
    listener?.onShow(t.tag as StudyMaterial)
  }

  inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val loadButton: LoadButton = itemView.findViewById(R.id.btn_load)
    val titleView: TextView = itemView.findViewById(R.id.tv_title)
  }
}
