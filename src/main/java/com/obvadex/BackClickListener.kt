/*
 * Back button listener that calls the activity's onBackPressed only when the shared lastTime is
 * unset or at least interval ms old.
 */
package com.obvadex

import android.view.View

import app.base.ext.lastTime

class BackClickListener(private val interval: Long, private val activity: PdfActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        val s: Long = now - lastTime
        if (lastTime == 0L || s >= interval) {
            lastTime = now
            activity.onBackPressed()
        }
    }
}
