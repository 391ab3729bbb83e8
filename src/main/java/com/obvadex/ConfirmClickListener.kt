/*
 * Confirm listener for the jump dialog: under the shared lastTime throttle it reads the typed
 * page, moves the reader there and closes the dialog; with empty text nothing happens and the
 * dialog stays open.
 */
package com.obvadex

import android.view.View

import app.base.ext.getEditString
import app.base.ext.lastTime
import sx.common.vm.KeyBoardEditText

class ConfirmClickListener(private val interval: Long, private val editText: KeyBoardEditText, private val activity: PdfActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        val s: Long = now - lastTime
        if (lastTime == 0L || s >= interval) {
            lastTime = now
            if (!editText.text.isNullOrEmpty()) {
                val targetPage: Int = editText.getEditString().toInt()
                if (targetPage != activity.currentPage) {
                    // Page numbers are 1-based and view indexes are 0-based, so typing 5 shows
                    // index 4.
                    activity.readerView?.setDisplayedViewIndex(targetPage - 1)
                }
                activity.jumpDialog?.dismiss()
            }
        }
    }
}
