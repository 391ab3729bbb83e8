/*
 * Configures the jump dialog once its custom view exists. It keeps the soft keyboard shown, limits
 * the page field to the document's page range, prefills the current page, and wires the back key
 * and the cancel and confirm buttons.
 */
package com.obvadex

import android.text.InputFilter
import android.view.View
import android.view.WindowManager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView

import sx.common.vm.KeyBoardEditText

class JumpDialogSetup(private val activity: PdfActivity) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        setupJumpDialog(dialog)
    }


    private fun setupJumpDialog(dialog: MaterialDialog) {
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        val customView = dialog.getCustomView()
        val etTarget = customView.findViewById<KeyBoardEditText>(R.id.et_target)
        // Without a document the range becomes 1..1, so only 1 can be typed.
        etTarget.filters =
            arrayOf<InputFilter>(PdfActivity.PageRangeFilter(1, activity.document?.countPages()?:1))
        etTarget.setText(activity.currentPage.toString())
        etTarget.setSelection(etTarget.text?.length ?:0)
        etTarget.backListener = activity
        customView.findViewById<View>(R.id.tv_cancel)
            .setOnClickListener(CancelClickListener(500L, activity))
        customView.findViewById<View>(R.id.tv_confirm)
            .setOnClickListener(ConfirmClickListener(500L, etTarget, activity))

    }
}
