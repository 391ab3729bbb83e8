/*
 * Builds and rethrows kotlin.Result failures by reaching stdlib internals, which the file-level
 * suppression allows.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.unit

@PublishedApi
internal inline fun createFailure(exception: Throwable): Any =
    kotlin.Result.Failure(exception)

@PublishedApi
internal fun Any?.throwOnFailure() {
    if (this is kotlin.Result.Failure) throw exception
}
