/*
 * A four-column grid that shows picked image paths and handles its own adapter's taps by opening a
 * camera or gallery dialog, removing images, or appending paths that PickerDelegate delivers.
 * attachActivity must run first to create the delegate; until then the dialog's actions do
 * nothing, and destroy releases the delegate's launchers.
 */
package sx.common.view.photoPicker

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ext.setupRecyclerView
import sx.common.ext.photoPickerDialog

@SuppressLint("NotifyDataSetChanged")
class PhotoPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), PickerCallback {

    private var delegate: PickerDelegate? = null

    val images = mutableListOf<String>()

    /**
     * The adapter holds this same images list, so each edit below is followed by
     * notifyDataSetChanged.
     */
    val adapter by lazy { PhotoAdapter(images, this) }

    init {
        setupRecyclerView(adapter, GridLayoutManager(context, 4), false)
    }

    // 只能选一张且不可删除时，点击已选图片重新选择
    override fun onProgress(position: Int) {
        if (!adapter.deletable && adapter.maxCount == 1 && position == 0) {
            onComplete()
        }
    }

    override fun onFailure(position: Int) {
        images.removeAt(position)
        adapter.notifyDataSetChanged()
    }

    override fun onComplete() {
        context.photoPickerDialog(delegate?.contextDelegate?.lifecycleOwner, {
            delegate?.openCamera()
        }) {
            delegate?.pickImage()
        }.show()
    }

    fun attachActivity(activity: AppCompatActivity): PhotoPicker {
        // With maxCount 1, a second pick removes the first path and the grid shows only the new
        // one.
        this.delegate = PickerDelegate(ContextDelegate(activity)) { _, path ->
            // 已达到最大数量时移除最早的一张
            if (images.size >= adapter.maxCount) {
                images.removeAt(0)
            }
            images.add(path)
            adapter.notifyDataSetChanged()
        }
        return this
    }

    fun destroy() {
        delegate?.unregisterLaunchers()
    }
}
