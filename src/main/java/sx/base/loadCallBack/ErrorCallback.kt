/*
 * LoadSir error state showing base_layout_error; onReloadEvent returns true, so a tap on it
 * triggers no reload.
 */
package sx.base.loadCallBack

import android.content.Context
import android.view.View
import com.kingja.loadsir.callback.Callback
import sx.R

/**
 * Error callback of LoadSir.
 *
 */
class ErrorCallback : Callback() {
    override fun onCreateView(): Int {
        return R.layout.base_layout_error
    }

    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return true
    }
}
