package com.obvadex

import android.view.View

import app.base.ext.getLastTime
import app.base.ext.setLastTime

class CancelClickListener(private val interval: Long, private val activity: PdfActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        val s: Long = now - getLastTime()
        // Repeated taps within interval milliseconds of the last accepted click do nothing.
        if (getLastTime() == 0L || s >= interval) {
            setLastTime(now)
            activity.jumpDialog?.dismiss()
        }

    }
}
