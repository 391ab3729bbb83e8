/*
 * LoadSir state for the empty-jump layout; onReloadEvent returns true, consuming taps so the
 * reload listener is not called.
 */
package sx.base.loadCallBack

import android.content.Context
import android.view.View
import com.kingja.loadsir.callback.Callback
import sx.R

class EmptyJumpCallback : Callback() {
    override fun onCreateView(): Int {
        return R.layout.base_layout_empty_jump
    }

    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return true
    }
}
