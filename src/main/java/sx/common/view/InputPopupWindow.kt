/*
 * Shows a full-width input popup with the soft keyboard forced open, and passes the typed text to
 * the result callback when the keyboard's send action fires. The popup closes and clears itself
 * only when the trimmed text is non-empty; blank input leaves it open.
 */
package sx.common.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.PopupWindow
import app.base.ext.getViewColor
import app.base.ext.setRoundBackground
import app.base.ext.showKeyboard
import app.base.ext.viewDpToPx
import sx.common.R

class InputPopupWindow(private val context: Context,result: (String) -> Unit) : PopupWindow(context){
    /**
     * Holds the EditText found in the inflated layout so showAtLocation can raise the keyboard on
     * it; it stays null if the layout has no et_content view.
     */
    private var inputView: EditText? = null

    init {
        // This local is the inflated root view and shadows the EditText field of the same name.
        val inputView = LayoutInflater.from(context).inflate(R.layout.layout_input_pop, null)
        contentView = inputView
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        //设置PopupWindow弹出窗体的宽
        width = ViewGroup.LayoutParams.MATCH_PARENT
        //设置PopupWindow弹出窗体的高
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Keeps the keyboard visible and resizes the window so the popup sits above the keyboard.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        setBackgroundDrawable(ColorDrawable(0x00000000))
        inputView.findViewById<EditText>(R.id.et_content)?.apply {
            this@InputPopupWindow.inputView = this
            isFocusable = true
            setRoundBackground(
                getViewColor(R.color.color_0a0909),
                viewDpToPx(100)
            )
            // Returns true for every action, so the EditText consumes all editor actions, but only
            // the send action is acted on.
            setOnEditorActionListener { v, actionId, e ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val content = v.text.toString().trim()
                    if (content.isNotEmpty()) {
                        // Dismisses and clears the field before invoking the callback, so input "
                        // hi " delivers "hi" and the next show starts empty.
                        dismiss()
                        this@apply.setText("")
                        result.invoke(content)
                    }
                }
                true
            }
        }
    }

    /**
     * The keyboard is requested only after super has shown the window, so the EditText is attached
     * when it takes focus.
     */
    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        inputView?.apply {
            this.showKeyboard()
        }
    }
}
