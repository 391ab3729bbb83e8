package sx.common.vm

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An edit text that tells its backListener when the back key is pressed while the keyboard is up
 * (the key goes to the keyboard first, so the screen would not hear of it).
 */
class KeyBoardEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface OnBackListener {
        fun back()
    }

    var backListener: OnBackListener? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) backListener?.back()
        return super.onKeyPreIme(keyCode, event)
    }
}
