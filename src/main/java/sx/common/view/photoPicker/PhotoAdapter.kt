/*
 * Backs a photo grid in which each image row loads a photo and shows a delete badge when deletable
 * is set, and a trailing add tile appears while fewer than maxCount images exist. Taps go to
 * PickerCallback: the add tile to onComplete, a photo to onProgress and its badge to onFailure,
 * each given the position it was bound at.
 */
package sx.common.view.photoPicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.setVisibleOrGone
import sx.common.R
import sx.common.ext.loadImage

/**
 * images is only read here; changes the owner makes appear after it notifies the adapter.
 */
class PhotoAdapter(private val images: List<String>, private val listener: PickerCallback, var deletable: Boolean = false, var maxCount: Int = 9) :
    RecyclerView.Adapter<PhotoAdapter.Holder>() {

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photoView: ImageView = itemView.findViewById(R.id.iv_photo)
        val deleteView: ImageView = itemView.findViewById(R.id.iv_delete)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (getItemViewType(position) == 0) {
            holder.deleteView.hide()
            holder.photoView.setImageResource(R.mipmap.icon_photo_add)
            // 500ms 内的重复点击不响应
            holder.photoView.setOnClickListener {
                val currentTime = System.currentTimeMillis()
                val distance = currentTime - lastTime
                // Every handler here reads and writes the same lastTime, so one accepted tap also
                // ignores taps on other tiles for 500ms; 0 means no tap yet.
                if (lastTime == 0L || distance >= 500) {
                    lastTime = currentTime
                    listener.onComplete()
                }
            }
        } else {
            // Type 1 is returned only for positions below images.size, so this index is in range.
            images[position].let {
                holder.photoView.loadImage(it)
                holder.deleteView.setVisibleOrGone(deletable)

                holder.photoView.setOnClickListener {
                    val currentTime = System.currentTimeMillis()
                    val distance = currentTime - lastTime
                    if (lastTime == 0L || distance >= 500) {
                        lastTime = currentTime
                        listener.onProgress(position)
                    }
                }
                holder.deleteView.setOnClickListener {
                    val currentTime = System.currentTimeMillis()
                    val distance = currentTime - lastTime
                    if (lastTime == 0L || distance >= 500) {
                        lastTime = currentTime
                        listener.onFailure(position)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_photo_item, parent, false)
        return Holder(itemView)
    }

    // 未达到最大数量时末尾多一个添加按钮
    override fun getItemCount() = if (images.size < maxCount) images.size + 1 else images.size

    /**
     * With maxCount 9 and 3 images there are 4 items and position 3 is the add tile; with 9 images
     * the count is 9, so no position equals images.size.
     */
    override fun getItemViewType(position: Int) = if (position == images.size) 0 else 1

    companion object

}
