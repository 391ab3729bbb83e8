/*
 * Binds FileInfo rows in a multitype RecyclerView list: the file name, a LoadButton fed with
 * download state and progress, and a checkbox that is shown only when selectable is true. The
 * binder registers itself as every LoadButton's callback and stores the bound FileInfo in the
 * button's tag. The onHide, onSelect and onShow callbacks cast that tag back and forward the item
 * to the optional listener.
 */
package sx.study.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import app.base.ext.hide
import app.base.ext.show
import sx.common.room.bean.FileInfo
import sx.common.view.LoadButton
import sx.common.view.ValueCallback
import sx.study.R

/**
 * Description : 文件缓存Item
 */
class FileItemViewBinder(
  var selectable: Boolean = false,
  private val listener: ValueCallback<FileInfo>? = null
) : ItemViewBinder<FileInfo, FileItemViewBinder.Holder>(), ValueCallback<LoadButton> {

  override fun onBindViewHolder(holder: Holder, item: FileInfo) {

    holder.titleView.text = item.fileName

    holder.loadButton.run {
      // The tag is rewritten on each bind, so a recycled button reports the item it now shows.
      tag = item
      this.listener = this@FileItemViewBinder
      state = item.downloadState
      progress = item.progress
    }

    holder.checkBox.run {
      if (selectable) {
        show()
        // The listener is cleared first so that setting isChecked on a recycled row cannot write
        // into the item that row showed before. The new listener is attached only after the value
        // is set.
        setOnCheckedChangeListener(null)
        isChecked = item.isSelected
        setOnCheckedChangeListener { _, isChecked ->
          item.isSelected = isChecked
        }
      } else {
        setOnCheckedChangeListener(null)
        hide()
      }
    }
  }

  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
    val view = inflater.inflate(R.layout.study_item_file_cache_layout, parent, false)
    return Holder(view)
  }

  override fun onHide(t: LoadButton) {
    listener?.onHide(t.tag as FileInfo)
  }

  override fun onSelect(t: LoadButton) {
    listener?.onSelect(t.tag as FileInfo)
  }

  override fun onShow(t: LoadButton) {
    listener?.onShow(t.tag as FileInfo)
  }

  inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val loadButton: LoadButton = itemView.findViewById(R.id.btn_load)
    val titleView: TextView = itemView.findViewById(R.id.tv_title)
    val checkBox: CheckBox = itemView.findViewById(R.id.cb_selector)
  }
}
