/*
 * Builds preconfigured MaterialDialog instances as Context extensions: bottom sheets for a custom
 * layout, a recycler list and a camera/album picker, plus centered image and confirm dialogs. Each
 * dialog is tied to a lifecycle owner, given a layout or list adapter, and has its buttons wired
 * to dismiss it and run caller callbacks. labelsDialog builds on recyclerDialog, feeding it a
 * MultiTypeAdapter and a three-column grid, and reads the selection back from the caller's Label
 * objects. Views are looked up only after customView has set the layout. None of these functions
 * calls show(), so the caller must show the returned dialog.
 */
package sx.common.ext

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.list.getRecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import app.base.ext.dpToPx
import app.base.ext.getContextColor
import app.base.ext.getViewColor
import app.base.ext.setLeftDrawable
import app.base.ext.setNoDoubleClick
import app.base.ext.setTextColorState
import app.base.ext.setVisibleOrGone
import app.base.ext.viewDpToPx
import sx.common.R
import sx.common.adapter.LabelItemViewBinder
import sx.common.adapter.TitleItemViewBinder
import sx.common.bean.user.Label

/**
 * The caller gets the dialog in onCreated before it is returned, which is where views inside
 * layoutRes can be found and wired; the sheet closes on back or an outside tap.
 */
fun Context.customDialog(
    owner: LifecycleOwner,
    @LayoutRes layoutRes: Int,
    onCreated: ((MaterialDialog) -> Unit)?
): MaterialDialog{
    return MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
        cancelOnTouchOutside(true)
        cancelable(true)
        lifecycleOwner(owner)
        customView(layoutRes, scrollable = true)
        onCreated?.invoke(this)
    }
}

fun Context.recyclerDialog(
    owner: LifecycleOwner,
    adapter: RecyclerView.Adapter<*>?,
    manager: RecyclerView.LayoutManager? = null,
    itemOffsets: ((Int, Rect) -> Unit)? = null
): MaterialDialog{
    return MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
        cancelOnTouchOutside(true)
        cancelable(true)
        lifecycleOwner(owner)
        // With a null adapter no list is attached and the sheet has no content.
        if(adapter!=null){
            customListAdapter(adapter, manager)
            // The 300dp minimum keeps the sheet from shrinking to a sliver when the list has few
            // rows.
            getRecyclerView().minimumHeight = this@recyclerDialog.dpToPx(300)
            getRecyclerView().isVerticalScrollBarEnabled = false
            if(itemOffsets!=null){
                getRecyclerView().addItemDecoration(object: RecyclerView.ItemDecoration(){
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        // The caller gets the item's layout position and fills outRect in pixels,
                        // so spacing can depend on row and column.
                        itemOffsets(parent.getChildLayoutPosition(view), outRect)
                    }
                })
            }
        }
    }
}

fun Context.imageDialog(
    owner: LifecycleOwner?,
    imageUrl: String?,
    onImageClick: (() -> Unit)?
): MaterialDialog{
    val dialog = MaterialDialog(this).apply {
        // Neither back nor an outside tap closes this dialog, so only the close icon or the image
        // itself can dismiss it.
        cancelOnTouchOutside(false)
        cancelable(false)
        // transparent background with 8dp corners
        dialogBehavior.setBackgroundColor(view, 0, this@imageDialog.dpToPx(8).toFloat())
        lifecycleOwner(owner)
        customView(R.layout.layout_image_dialog, scrollable = true, noVerticalPadding = true)
    }
    dialog.getCustomView().apply {
        findViewById<ImageView>(R.id.iv_icon)?.let {
            it.loadImage(imageUrl)
        }
        findViewById<View>(R.id.iv_cancel)?.setNoDoubleClick {
            dialog.dismiss()
        }
        // The image callback runs before the dialog is dismissed.
        findViewById<View>(R.id.iv_icon)?.setNoDoubleClick {
            onImageClick?.invoke()
            dialog.dismiss()
        }
    }
    return dialog
}

@SuppressLint("NotifyDataSetChanged")
fun Context.labelsDialog(
    owner: LifecycleOwner,
    target: MutableList<Label>,
    title: String,
    onSave: (MutableList<Label>) -> Unit
): Dialog{
    // This list is shared by the adapter and the span lookup, so index 0 is the title row and each
    // later index is one label from target.
    val items= mutableListOf<Any>()
    val adapter = MultiTypeAdapter()
    adapter.items = items
    val manager = GridLayoutManager(this, 3)
    // the title row spans the whole width, each label takes one column
    manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return when(items[position]){
                is Label -> 1
                else -> 3
            }
        }
    }
    // Offsets place labels by column from (position - 1) % 3: position 4 gives 0 for 20dp left and
    // 5dp right, 5 gives 1 for 15dp on both sides, and 6 gives 2 for 5dp left and 20dp right.
    // Position 0, the title, gets 20dp sides and no top gap.
    val dialog = recyclerDialog(owner, adapter, manager) { position, outRect ->
        if(position==0){
            outRect.top = 0
            outRect.left = dpToPx(20)
            outRect.right = outRect.left
        }else{
            outRect.top = dpToPx(20)
            when(((position-1)%3)){
                0 -> {
                    outRect.left = dpToPx(20)
                    outRect.right = dpToPx(5)
                }
                2 -> {
                    outRect.left = dpToPx(5)
                    outRect.right = dpToPx(20)
                }
                else -> {
                    outRect.left = dpToPx(15)
                    outRect.right = dpToPx(15)
                }
            }
        }
    }
    // Tapping the right-hand text saves: it copies every label in target whose has flag is set
    // into a new list, passes that to onSave and closes the dialog.
    adapter.register(TitleItemViewBinder.ItemData::class.java, TitleItemViewBinder({
        val validList = mutableListOf<Label>()
        // Toggles write straight into the caller's Label objects, so their has flags reflect the
        // taps whether or not save is pressed.
        target.forEach {
            if(it.has){
                validList.add(it)
            }
        }
        onSave(validList)
        dialog.dismiss()
    }){
        // The view handed to this lambda gets a back icon, and tapping it dismisses without
        // calling onSave.
        it.gravity = Gravity.CENTER_VERTICAL
        it.setLeftDrawable(R.mipmap.base_icon_back)
        it.compoundDrawablePadding = dpToPx(15)
        it.setNoDoubleClick {
            dialog.dismiss()
        }
    })
    adapter.register(Label::class.java, LabelItemViewBinder<Label> { item ->
        gravity = Gravity.CENTER
        setPadding(0, viewDpToPx(5), 0, viewDpToPx(5))
        setBackgroundResource(R.drawable.bg_selector_primary_f6_stroke_e5_radius_2)
        setTextColorState(R.color.white, R.color.gray)
        text = item.lableName
        // Selected state mirrors has, and each tap flips both together; the 200ms interval ignores
        // repeated taps.
        isSelected = item.has
        setNoDoubleClick(noDoubleInterval = 200) {
            item.has = !item.has
            isSelected = item.has
        }
    })
    // The title must be added before the labels so it lands at position 0, where the span lookup
    // and offsets expect it.
    items.add(
        TitleItemViewBinder.ItemData(
            title = title,
            titleSize = 15,
            rightText = "保存",
            rightTextColor = getContextColor(R.color.blue)
        )
    )
    items.addAll(target)
    // Both item types are registered before the list is filled and the adapter is notified.
    adapter.notifyDataSetChanged()
    return dialog
}

fun Context.confirmDialog(
    owner: LifecycleOwner? = null,
    msg: CharSequence,
    bufferType: TextView.BufferType = TextView.BufferType.NORMAL,
    icon: Int? = R.mipmap.icon_cancel,
    confirmStr: String? = "确定",
    cancelStr: String? = "取消",
    @ColorRes confirmBg: Int= R.color.colorPrimary,
    @ColorRes cancelBg: Int= R.color.gray,
    onConfirm: ((MaterialDialog) -> Unit)? = null,
    onCancel: ((MaterialDialog) -> Unit)? = null
): Dialog{
    // This dialog sets no cancel flags, so MaterialDialog's defaults for back and outside taps
    // apply.
    val dialog = MaterialDialog(this).cornerRadius(10f).apply {
        lifecycleOwner(owner)
        customView(R.layout.layout_confirm_dialog, noVerticalPadding = true, horizontalPadding = false)
    }
    dialog.getCustomView().apply {
        findViewById<ImageView>(R.id.iv_cancel).apply {
            setVisibleOrGone(icon!=null)
            // A null icon hides the view and sets resource 0.
            setImageResource(icon?:0)
            setNoDoubleClick {
                dialog.dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_content).apply {
            setText(msg, bufferType)
            // Only spannable text gets LinkMovementMethod, so clickable spans in msg respond to
            // taps; the highlight colour shows while a link is pressed.
            if(bufferType == TextView.BufferType.SPANNABLE){
                movementMethod = LinkMovementMethod.getInstance()
                highlightColor = getViewColor(R.color.color_d9d9d9)
            }
        }
        findViewById<TextView>(R.id.tv_confirm).apply {
            // confirmBg and cancelBg colour the button text, not a background.
            setTextColor(getViewColor(confirmBg))
            text = confirmStr
            // A null label hides its button.
            setVisibleOrGone(confirmStr!=null)
            setNoDoubleClick {
                // The dialog is dismissed first, so onConfirm receives an already dismissed
                // dialog.
                dialog.dismiss()
                onConfirm?.invoke(dialog)
            }
        }
        findViewById<TextView>(R.id.tv_cancel).apply {
            setTextColor(getViewColor(cancelBg))
            text = cancelStr
            setVisibleOrGone(cancelStr!=null)
            setNoDoubleClick {
                dialog.dismiss()
                onCancel?.invoke(dialog)
            }
        }
    }
    return dialog
}

fun Context.photoPickerDialog(
    owner: LifecycleOwner?,
    onCamera: () -> Unit,
    onAlbum: () -> Unit
) = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
    cancelOnTouchOutside(true)
    cancelable(true)
    cornerRadius(10f)
    lifecycleOwner(owner)
    // dialogWrapContent sizes the dialog to the layout's own width instead of stretching it to the
    // window width.
    customView(R.layout.layout_bottom_photo_picker_dialog, scrollable = true, noVerticalPadding = true,
        dialogWrapContent = true)
    getCustomView().apply {
        findViewById<View>(R.id.tv_camera).setNoDoubleClick {
            dismiss()
            onCamera.invoke()
        }
        findViewById<View>(R.id.tv_album).setNoDoubleClick {
            dismiss()
            onAlbum.invoke()
        }
        findViewById<View>(R.id.tv_cancel).setNoDoubleClick {
            dismiss()
        }
    }
}
