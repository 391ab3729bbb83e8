package dialog

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Callbacks run in list order; an exception stops the rest.
 */
fun List<(MaterialDialog) -> Unit>.invokeAll(dialog: MaterialDialog) {
  this.forEach { it.invoke(dialog) }
}

fun MaterialDialog.onDismiss(callback: (MaterialDialog) -> Unit): MaterialDialog {
  k().add(callback)
  // Setting the listener again on each call still runs every stored callback.
  setOnDismissListener {
    k().invokeAll(this)
  }
  return this
}
