/*
 * Builds and shows drop-down PopupWindows. createPopupWindow inflates a layout with no parent and
 * wraps it at full width and content height. showPopupWindow lets the caller set up the content
 * view and then anchors the popup below a view.
 */
package sx.common.ext

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * 加载popupWindow，默认宽为match_parent，高为wrap_content
 * 初始化的操作交由调用者实现
 */
fun Context.createPopupWindow(layoutRes: Int): PopupWindow {
    val contentView = View.inflate(this, layoutRes, null)
    return buildPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            contentView)
}

/**
 * 创建[PopupWindow]
 */
private fun buildPopupWindow(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                             height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                             contentView: View,
                             init: (View.() -> Unit)? = null): PopupWindow {
    return PopupWindow(width, height).apply {
        isOutsideTouchable = true
        setContentView(contentView)
        init?.invoke(contentView)
    }
}

/**
 * 展示[PopupWindow]
 */
fun PopupWindow.showPopupWindow(anchor: View, init: (View.() -> Unit)? = null) {
    // init runs before showAsDropDown, so the content is ready before the window appears.
    init?.invoke(contentView)
    showAsDropDown(anchor)
}
