/*
 * Records an exception as suppressed through ThrowableSuppressor, skipping self-suppression.
 */
package app.unit

import app.platform.ThrowableSuppressor

fun Throwable.addSuppressed(exception: Throwable) {
    if (this !== exception) {
        ThrowableSuppressor.addSuppressed(this, exception)
    }
}
