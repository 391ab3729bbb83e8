/*
 * Cancel listener for the jump dialog; it dismisses the dialog under the same lastTime throttle
 * that the other click listeners share.
 */
package com.obvadex

import android.view.View

import app.base.ext.lastTime

class CancelClickListener(private val interval: Long, private val activity: PdfActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        val s: Long = now - lastTime
        if (lastTime == 0L || s >= interval) {
            lastTime = now
            activity.jumpDialog?.dismiss()
        }

    }
}
