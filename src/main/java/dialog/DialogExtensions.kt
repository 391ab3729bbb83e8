/*
 * Runs stored MaterialDialog callbacks in order and registers dismiss listeners.
 */
package dialog

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss as onDialogDismiss

fun List<(MaterialDialog) -> Unit>.invokeAll(dialog: MaterialDialog) {
  this.forEach { it.invoke(dialog) }
}

/**
 * The import alias keeps this wrapper from calling itself.
 */
fun MaterialDialog.onDismiss(callback: (MaterialDialog) -> Unit): MaterialDialog = onDialogDismiss(callback)
