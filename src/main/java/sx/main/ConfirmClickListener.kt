/*
 * Handles the confirm tap the same way as cancel but reports true. It shares lastTime with cancel,
 * so a tap within the interval after either button is ignored.
 */
package sx.main

import android.view.View
import app.base.ext.lastTime

class ConfirmClickListener constructor(private val interval:Long, private val dialog:AgreementDialog):View.OnClickListener {
    override fun onClick(view:View){
        val currentTime = System.currentTimeMillis()
        //lastTime == 0 第一次点击
        val state = (currentTime - lastTime >= interval)
        if (lastTime == 0L || state) {
            lastTime = currentTime
            dialog.dismiss()
            dialog.func.invoke(true)
        }
    }
}
