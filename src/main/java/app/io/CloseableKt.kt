/*
 * Closes a nullable resource so that a failure while closing is either thrown or attached to an
 * earlier cause.
 */
package app.io

import java.io.Closeable

/**
 * 如果当前我们在一个例外情况下，尝试关闭需要关闭的对象时，我们需要将关闭过程中的异常对象（如果有）作为“压制”，添加到当前的异常对象中
 * 这样就不会导致无法知道最初的异常了，关闭过程中的异常也会被知道
 */
fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> {}
    // Without a cause, a close failure propagates to the caller.
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
