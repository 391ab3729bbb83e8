/*
 * Handles the cancel tap. When the interval check passes, it records the time in the shared
 * lastTime, dismisses the dialog and reports false.
 */
package sx.main

import android.view.View
import app.base.ext.lastTime

class CancelClickListener constructor(private val interval:Long, private val dialog:AgreementDialog):View.OnClickListener {
    override fun onClick(view:View){
        val currentTime = System.currentTimeMillis()
        //lastTime == 0 第一次点击
        val state = (currentTime - lastTime >= interval)
        if (lastTime == 0L || state) {
            lastTime = currentTime
            dialog.dismiss()
            dialog.func.invoke(false)
        }
    }
}
