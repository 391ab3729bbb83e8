/*
 * Opens the jump-to-page dialog under the shared lastTime throttle. On the first click it builds
 * the dialog from file_layout_jump_page with JumpDialogSetup and stores it in the activity, so
 * later clicks show the same dialog again.
 */
package com.obvadex

import android.view.View

import app.base.ext.lastTime
import sx.common.ext.customDialog

class JumpClickListener(private val interval: Long, private val activity: PdfActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        val s: Long = now - lastTime
        if (lastTime == 0L || s >= interval) {
            lastTime = now
            if (null == activity.jumpDialog) {
                activity.jumpDialog = activity.customDialog(
                    activity,
                    R.layout.file_layout_jump_page,
                    JumpDialogSetup(activity)
                )
            }
            activity.jumpDialog?.show()
        }
    }
}
