/*
 * Configures the activity's toolbar (R.id.toolbar) with a title, a navigation icon and a
 * right-hand icon or text. initToolbar returns null if the activity or the toolbar is missing.
 * setupToolbar fills only the parts whose arguments are set and returns the same toolbar.
 */
package sx.common.ext

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import app.base.ext.lastTime
import sx.common.R

/**
 * 统一设置[Toolbar]
 * @param title toolbar title
 * @param titleColor toolbar title color
 * @param centerTitle 是否使用居中的标题 TextView
 * @param rightIconRes     右侧 imageview icon id
 * @param rightText        文字
 * @param onRightClick     右侧 icon 与 文字 的点击事件回调
 * @param navIconRes 左侧 icon 的 id
 * @param onNavigationClick 左侧 icon 的点击事件回调，为空时不设置左侧 icon
 */
fun Activity?.initToolbar(title: String? = null,
                          @ColorInt titleColor: Int? = null,
                          centerTitle: Boolean = true,
                          @DrawableRes rightIconRes: Int? = null,
                          rightText: String? = null,
                          onRightClick: (() -> Unit)? = null,
                          @DrawableRes navIconRes: Int? = null,
                          onNavigationClick: ((Toolbar) -> Unit)? = null): Toolbar? =
        this?.findViewById<Toolbar>(R.id.toolbar)?.run {
            setupToolbar(this, title, titleColor, centerTitle, navIconRes,onNavigationClick, rightIconRes, rightText, onRightClick)
        }

/**
 * Child views missing from the toolbar layout are skipped through safe calls, so a layout without
 * the centered title or the right views still works.
 */
private fun setupToolbar(toolbar: Toolbar,
                         title: String?,
                         @ColorInt titleColor: Int?,
                         centerTitle: Boolean,
                         @DrawableRes navIconRes: Int?,
                         onNavigationClick: ((Toolbar) -> Unit)?,
                         @DrawableRes rightIconRes: Int?,
                         rightText: String?,
                         onRightClick: (() -> Unit)?): Toolbar {
    if (title != null) {
        // With centerTitle, the text goes into the custom tv_toolbar_title view and the Toolbar's
        // own title stays unset. Otherwise the built-in title and title color are used.
        if (centerTitle) {
            toolbar.findViewById<TextView>(R.id.tv_toolbar_title)?.run {
                visibility = View.VISIBLE
                text = title
                if (titleColor != null) setTextColor(titleColor)
            }
        } else {
            if (titleColor != null) toolbar.setTitleTextColor(titleColor)
            toolbar.title = title
        }
    }

    // Without onNavigationClick, no navigation icon is set even if navIconRes is given. With it,
    // the icon defaults to base_icon_back.
    if (onNavigationClick != null) {
        toolbar.setNavigationIcon(navIconRes ?: R.mipmap.base_icon_back)
        toolbar.setNavigationOnClickListener { _ -> onNavigationClick(toolbar) }
    }

    rightIconRes?.let {
        toolbar.findViewById<ImageView>(R.id.iv_toolbar_right_icon)?.run {
            visibility = View.VISIBLE
            setImageResource(it)
            // 500ms 内的重复点击忽略
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // A lastTime of 0 lets the first click through. For example, after a click
                // accepted at 1000 ms, a click at 1200 ms is ignored (200 < 500), while one at
                // 1500 ms passes and becomes the new lastTime.
                if (lastTime == 0L || currentTimeMillis - lastTime >= 500L) {
                    lastTime = currentTimeMillis
                    onRightClick?.invoke()
                }
            }
        }
    }

    rightText?.let {
        toolbar.findViewById<TextView>(R.id.tv_toolbar_right_txt)?.run {
            visibility = View.VISIBLE
            text = it
            // The right text is always black at 13sp, whatever titleColor is.
            setTextColor(Color.BLACK)
            textSize = 13f
            // 500ms 内的重复点击忽略
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (lastTime == 0L || currentTimeMillis - lastTime >= 500L) {
                    lastTime = currentTimeMillis
                    // Both right-hand views call the same onRightClick. If it is null, a click
                    // does nothing but still updates lastTime.
                    onRightClick?.invoke()
                }
            }
        }
    }

    return toolbar
}
