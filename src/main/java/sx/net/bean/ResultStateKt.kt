/*
 * Helpers that unpack a ResultState, either by observing LiveData or by reading its current value
 * once.
 */
package sx.net.bean

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Only Success values reach the callback; Error values are ignored.
 */
fun <T> LiveData<ResultState<T>>.onSuccess(owner: LifecycleOwner, onSuccess: (T) -> Unit): Unit =
    observe(owner, Observer {
        if (it is ResultState.Success) onSuccess(it.data)
    })


fun <T> ResultState<T>.parseState(
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null
) {
    // An Error with no onError given is dropped silently.
    when (this) {
        is ResultState.Success -> onSuccess(this.data)
        is ResultState.Error -> onError?.let { it(this.error) }
    }
}

/**
 * Reads the current value once without observing; a null value, an Error or a Success with null
 * data does nothing.
 */
fun <T> LiveData<ResultState<T>>.parseSuccess(onSuccess: (T) -> Unit) {
    // 使用 when 检查数据的状态
    when (val resultState = value) {
        is ResultState.Success -> {
            // 检查数据是否非空，若非空则执行 onSuccess
            resultState.data?.let(onSuccess)
        }

        else -> {}
    }
}
