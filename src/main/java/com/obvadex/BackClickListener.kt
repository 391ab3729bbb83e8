package com.obvadex

import android.view.View

import app.base.ext.getLastTime
import app.base.ext.setLastTime

class BackClickListener(private val interval: Long, private val activity: PdfActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        val s: Long = now - getLastTime()
        // Clicks within interval milliseconds of the last accepted one are dropped. A last time of
        // 0 means none yet.
        if (getLastTime() == 0L || s >= interval) {
            setLastTime(now)
            activity.onBackPressed()
        }
    }
}
