/*
 * Wraps LoadSir: a target is registered in its success state and then switched between the
 * loading, empty, empty-with-button and error layouts. Every show function except
 * showLoadingCallback first installs a setCallBack transport, which fills the callback's view with
 * text, an image or a click handler, and then shows that callback. Jump and reload clicks go
 * through the isLoginBtnClick gate.
 */
package app.base.ext

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import sx.R
import sx.base.loadCallBack.EmptyCallback
import sx.base.loadCallBack.EmptyJumpCallback
import sx.base.loadCallBack.ErrorCallback
import sx.base.loadCallBack.LoadingCallback

/**
 * LoadSir 有关扩展函数库
 */

/**
 * 判断是否重复点击
 */
private val isLoginBtnClick: Boolean
    get() {
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastTime
        // Accepts the first click, or one 500 ms after the last accepted one. The same
        // lastTime serves every jump and reload button.
        if (lastTime == 0L || (diff) >= 500) {
            lastTime = currentTime
            return true
        }
        return false
    }

/**
 * 注册LoadSir
 */
fun registerLoadService(obj: Any): LoadService<Any> = LoadSir.getDefault().register(obj).apply {
    // Shows content at once, so the target keeps its normal layout until a show function is
    // called.
    this.showSuccess()
}

fun LoadService<*>.showEmptyCallback(description: String?, @DrawableRes imgEmpty: Int) {
    // With no description and no image, no transport is installed and the empty layout is shown
    // without touching its views.
    if (description != null || imgEmpty != 0) {
        this.setCallBack(EmptyCallback::class.java) { context, view ->
            setEmptyViews(description, imgEmpty, context, view)
        }
    }
    this.showCallback(EmptyCallback::class.java)
}

private fun setEmptyViews(description: String?, imgEmpty: Int, context: Context, view: View?) {
    // The text and the image are each replaced only when given; an imgEmpty of 0 means no image.
    if (description != null) {
        view?.findViewById<TextView>(R.id.tv_description)?.text = description
    }
    if (imgEmpty != 0) {
        view?.findViewById<ImageView>(R.id.loading_emptyimg)?.setImageResource(imgEmpty)
    }
}

fun LoadService<*>.showEmptyJumpCallback(
    btnText: String,
    description: String?,
    jump: () -> Unit
) {
    this.setCallBack(EmptyJumpCallback::class.java) { context, view ->
        setJumpViews(description = description, text = btnText, jump = jump, context = context, view = view)
    }
    this.showCallback(EmptyJumpCallback::class.java)
}

private fun setJumpViews(
    description: String?,
    text: String,
    jump: () -> Unit,
    context: Context,
    view: View?
) {
    // 跳转按钮
    view?.findViewById<TextView>(R.id.tv_jump)?.apply {
        setText(text)
        // A click within 500 ms of an accepted click, on this button or on any other gated button,
        // is dropped.
        setOnClickListener {
            if (isLoginBtnClick) {
                jump()
            }
        }
    }
    if (description != null) {
        view?.findViewById<TextView>(R.id.tv_description)?.text = description
    }
}

fun LoadService<*>.showErrorCallback(description: String? = null, reload: () -> Unit) {
    setCallBack(ErrorCallback::class.java) { context, view ->
        setErrorViews(description, reload, context, view)
    }
    this.showCallback(ErrorCallback::class.java)
}

private fun setErrorViews(description: String?, reload: () -> Unit, context: Context, view: View?) {
    if (description != null) {
        view?.findViewById<TextView>(R.id.tv_description)?.text = description
    }
    // The whole error layout's root view is the retry target, so a tap anywhere on it calls reload
    // through the gate.
    view?.findViewById<View>(R.id.root_view)?.setOnClickListener {
        if (isLoginBtnClick) {
            reload()
        }
    }
}

fun LoadService<*>.showLoadingCallback() {
    this.showCallback(LoadingCallback::class.java)
}
